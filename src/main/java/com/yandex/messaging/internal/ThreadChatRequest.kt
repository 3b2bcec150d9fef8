package com.yandex.messaging.internal

import com.yandex.messaging.ChatRequest
import kotlinx.parcelize.Parcelize

/** A request for the thread of the chat [chatId]. */
@Parcelize
data class ThreadChatRequest(private val chatId: String) : ChatRequest {
    override fun id(): String = chatId
}
