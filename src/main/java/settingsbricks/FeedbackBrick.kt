/*
 * Shows a prebuilt feedback UI as a brick, whose view is that UI's root.
 */
package settingsbricks

import android.view.View
import com.yandex.bricks.Brick
import com.yandex.messaging.ui.settings.FeedbackBrickUi

/** The settings' feedback section. */
class FeedbackBrick(private val ui: FeedbackBrickUi) : Brick() {
    override fun getView(): View = ui.root
}
