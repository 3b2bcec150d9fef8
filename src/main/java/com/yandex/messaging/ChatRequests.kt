package com.yandex.messaging

/**
 * Builds chat requests.
 */
object ChatRequests {
    @JvmStatic
    fun existing(chatId: String): ChatRequest = ExistingChatRequest(chatId)
}
