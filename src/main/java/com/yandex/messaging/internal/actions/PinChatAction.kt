package com.yandex.messaging.internal.actions

import chatactions.SetChatPinnedAction
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.actions.Actions

/** Posted on the logic thread: pins the chat through the chain of chat actions. */
class PinChatAction(private val actions: Actions, private val chatRequest: ChatRequest) : Runnable {
    override fun run() = actions.actionsHolder.perform(SetChatPinnedAction(chatRequest, true))
}

/** Posted on the logic thread: unpins the chat through the chain of chat actions. */
class UnpinChatAction(private val actions: Actions, private val chatRequest: ChatRequest) : Runnable {
    override fun run() = actions.actionsHolder.perform(SetChatPinnedAction(chatRequest, false))
}
