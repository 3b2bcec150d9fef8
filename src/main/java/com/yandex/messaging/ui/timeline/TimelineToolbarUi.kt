/*
 * Sets up the chat timeline toolbar. The back button's behaviour is chosen from the chat request
 * at construction, and the custom layout adds a BrickSlotView that holds the toolbar content brick
 * when the toolbar is visible.
 */
package com.yandex.messaging.ui.timeline

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ThreadChatRequest
import com.yandex.messaging.ui.toolbar.MessengerToolbarUi
import com.yandex.messaging.ui.toolbar.ToolbarBackWithCounterBrick
import di.Provider
import ru.yandex.mobile.gasstations.R
import contexts.ContextHelper
import viewdsl.ChildScope

class TimelineToolbarUi(
    activity: Activity,
    val config: MessengerToolbarUi.ToolbarConfig,
    val toolbarContentBrick: TimelineToolbarContentBrick,
    chatRequest: ChatRequest,
    counterBrick: Provider<ToolbarBackWithCounterBrick>) : MessengerToolbarUi(activity, config, counterBrick) {

    init {
        if (config.hasBackButton()) {
            // Thread requests go back one step, and any other request goes up to the chat list.
            // Without a back button the behaviour is left untouched.
            counterBrick.get().behaviour =
                if (chatRequest is ThreadChatRequest)
                    ToolbarBackWithCounterBrick.Behaviour.BACK
                else
                    ToolbarBackWithCounterBrick.Behaviour.UP_TO_CHAT_LIST
        }
    }

    override fun ChildScope<Toolbar.LayoutParams>.customLayout() {
        // The slot view is created without extra theme and default styles, then added to the layout
        val view = CustomLayoutBrickSlotFactory(ContextHelper.wrap(ctx, 0), 0, 0)
        view.id = R.id.dialog_toolbar_content_slot
        addChild(view)
        val slot = BrickSlot2(view as BrickSlotView)
        // When the toolbar is hidden, the slot stays empty but still sits in the layout.
        if (config.isToolbarVisible()) {
            slot.insert(toolbarContentBrick)
        }
    }
}
