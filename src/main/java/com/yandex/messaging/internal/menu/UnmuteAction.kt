package com.yandex.messaging.internal.menu

import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData

internal class UnmuteAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    /**
     * Starts a history sync for data.chatRequest at once, with no confirmation.
     */
    override fun invoke() {
        controller.actions.syncChatHistory(data.chatRequest)
    }
}
