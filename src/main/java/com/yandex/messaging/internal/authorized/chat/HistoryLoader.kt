package com.yandex.messaging.internal.authorized.chat

import com.yandex.messaging.internal.entities.transport.ChatHistoryResponse

/** Loads a chat's history from the server. */
object HistoryLoader {
    /** Hears each answer of a load, then its end. */
    interface Listener {
        fun onResponse(response: ChatHistoryResponse)

        fun onLoadComplete()
    }
}
