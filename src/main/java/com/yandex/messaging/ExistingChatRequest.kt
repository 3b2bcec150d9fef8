package com.yandex.messaging

import kotlinx.parcelize.Parcelize

/**
 * A request for a chat that exists on the server, known by its chat id.
 */
@Parcelize
data class ExistingChatRequest(private val chatId: String) : ChatRequest {
    override fun id(): String = chatId

    override fun chatId(): String = chatId
}

/** The request for the existing chat with this id. */
fun String.asChatRequest(): ChatRequest = ExistingChatRequest(this)
