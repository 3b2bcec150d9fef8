/*
 * Menu action that unpins the chat by posting an UnpinChatAction to the logic handler, the same
 * way the pin action posts its own.
 */
package com.yandex.messaging.internal.menu

import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController.MenuActionData
import com.yandex.messaging.internal.actions.UnpinChatAction

internal class UnpinAction(
    private val controller: ChatHolderDialogMenuViewController,
    private val data: MenuActionData,
) : Function0<Unit> {
    override fun invoke() {
        controller.actions.run {
            // this is controller.actions here, passed to the posted action together with the chat
            // request.
            logicHandlerLazy.get().post(UnpinChatAction(this, data.chatRequest))
        }
    }
}
