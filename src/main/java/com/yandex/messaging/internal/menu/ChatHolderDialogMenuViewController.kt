package com.yandex.messaging.internal.menu

import com.yandex.messaging.ChatRequest
import uf0.ChatActions

/** The chat's menu actions' common part: what they do to the chat at the server, and the chat each one acts on. */
internal class ChatHolderDialogMenuViewController(val actions: ChatActions) {

    /** The chat that a menu action acts on. */
    inner class MenuActionData(val chatRequest: ChatRequest)
}
