/*
 * Makes a new debug panel screen on each get: a toolbar with a back button over the panel UI,
 * whose slot shows the brick that DebugPanelFacade gives for the activity.
 */
package di

import com.yandex.bricks.Brick
import com.yandex.messaging.ui.debug.DebugPanelFacade
import com.yandex.messaging.ui.debug.DebugPanelUi
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import javax.inject.Provider

/** The debug panel screen's parts: its UI with the panel brick that the facade provides in its slot. */
class DebugPanelComponent(activityScope: ActivityComponentImpl) {

    val brickProvider = Provider<Brick> {
        val activity = activityScope.activity
        val toolbarUi = ToolbarWithTitleUi(activity, MessengerToolbarConfig()) { BaseBackButtonBrick(activity, activityScope.router) }
        val ui = DebugPanelUi(activity, toolbarUi)
        val panel = DebugPanelFacade.debugPanelBrickProvider(activity)
        // The anonymous brick's view is the UI's root, so whoever attaches it sees the toolbar and
        // the slot.
        object : Brick() {
            override fun getView() = ui.rootView()

            // The panel is shown only when the brick attaches, not when the provider runs.
            override fun onBrickAttach() = ui.brickSlot.show(panel)
        }
    }
}
