package com.yandex.messaging

/** Builds the request of a chat that the screens open. */
object ChatRequestFactory {
    @JvmStatic
    fun existingChat(chatId: String): ChatRequest = ExistingChatRequest(chatId)
}
