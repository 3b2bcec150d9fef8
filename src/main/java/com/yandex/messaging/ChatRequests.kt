package com.yandex.messaging

/**
 * Builds chat requests.
 */
object ChatRequests {
    @JvmStatic
    fun existing(chatId: String): ChatRequest = ExistingChatRequest(chatId)

    /** The private chat with the user [userId]. */
    @JvmStatic
    fun privateChat(userId: String): ChatRequest = PrivateChatRequest(userId)
}
