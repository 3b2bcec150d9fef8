/*
 * Helpers that wrap user and chat ids in chat requests. They pass the channel and group creation
 * parameters straight through to ChatRequestFactory.
 */
package com.yandex.messaging

import com.yandex.messaging.files.ImageFileInfo

/** The chat requests that the messenger's screens open chats with. */
object AvatarUrls {
    fun privateChatRequest(userId: String): ChatRequest = PrivateChatRequest(userId)

    fun chatRequest(chatId: String): ChatRequest = ExistingChatRequest(chatId)

    fun createChannelRequest(requestId: String, name: String, description: String, avatar: ImageFileInfo?, isPublic: Boolean, members: Array<String>) =
        ChatRequestFactory.createChannel(requestId, name, description, avatar, isPublic, members)

    /**
     * Here members come before avatar, the opposite of createChannelRequest.
     */
    fun createGroupChatRequest(requestId: String, name: String, description: String, members: Array<String>, avatar: ImageFileInfo?) =
        ChatRequestFactory.createGroupChat(requestId, name, description, members, avatar)
}
