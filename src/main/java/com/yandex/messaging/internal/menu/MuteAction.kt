package com.yandex.messaging.internal.menu

import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData

internal class MuteAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    /**
     * Turns the chat's notifications off for data.chatRequest at once, with no confirmation.
     */
    override fun invoke() {
        controller.actions.setChatNotificationsEnabled(data.chatRequest, false)
    }

}
