/*
 * Menu action that shows a confirmation with the clear-history clarification text and hands
 * showConfirmation a callback that runs the chat action for the menu's chat request.
 */
package com.yandex.messaging.internal.menu

import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData
import ru.yandex.mobile.gasstations.R

internal class ClearChatHistoryAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    override fun invoke() {
        controller.dependencies.showConfirmation(R.string.clear_chat_clarification_text) {
            controller.actions.markChatAsRead(data.chatRequest)
        }
    }
}
