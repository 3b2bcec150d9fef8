package com.yandex.messaging.internal.menu

import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData
import ru.yandex.mobile.gasstations.R

internal class HidePrivateChatAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    override fun invoke() {
        // hideChat is handed to showConfirmation as a callback rather than called directly.
        controller.dependencies.showConfirmation(R.string.messaging_hide_private_chat_clarification_text) {
            controller.actions.hideChat(data.chatRequest)
        }
    }
}
