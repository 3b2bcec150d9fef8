package com.yandex.messaging.internal.authorized

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.net.Error
import disposable.Disposable

/** Creates the chat that a request names, if it is not stored yet, and tells the listener when it is there. */
interface ChatController {
    fun subscribe(request: ChatRequest, listener: Listener): Disposable

    interface Listener {
        fun onError(error: Error)

        fun onChatCreated(chatId: String)
    }
}
