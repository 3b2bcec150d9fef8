package com.yandex.messaging.internal.menu

import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData

internal class MuteAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    /**
     * Archives the chat for data.chatRequest at once, with no confirmation.
     */
    override fun invoke() {
        controller.actions.archiveChat(data.chatRequest)
    }

}
