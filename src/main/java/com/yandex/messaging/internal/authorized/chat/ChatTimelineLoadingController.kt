package com.yandex.messaging.internal.authorized.chat

import com.yandex.messaging.internal.entities.transport.ChatHistoryResponse

/** Hands the history answers that a chat's loads bring to the one who stores them. */
class ChatTimelineLoadingController {
    var responseListener: ResponseListener? = null

    fun interface ResponseListener {
        fun onResponse(response: ChatHistoryResponse)
    }

    fun onResponse(response: ChatHistoryResponse) {
        responseListener?.onResponse(response)
    }
}
