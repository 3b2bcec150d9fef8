package com.yandex.messaging

/** The chat requests that the messenger's screens open chats with. */
object AvatarUrls {
    fun privateChatRequest(userId: String): ChatRequest = PrivateChatRequest(userId)

    fun chatRequest(chatId: String): ChatRequest = ExistingChatRequest(chatId)
}
