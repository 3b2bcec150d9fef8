/*
 * Static factories, callable from Java as plain static methods through @JvmStatic, that wrap the
 * chat request constructors; existingChat is typed as ChatRequest, while the two create methods
 * return their concrete classes.
 */
package com.yandex.messaging

import com.yandex.messaging.files.ImageFileInfo

/** Builds the request of a chat that the screens open. */
object ChatRequestFactory {
    @JvmStatic
    fun existingChat(chatId: String): ChatRequest = ExistingChatRequest(chatId)

    /**
     * isPublic is passed on as the request's alias flag.
     */
    @JvmStatic
    fun createChannel(requestId: String, name: String, description: String, avatar: ImageFileInfo?, isPublic: Boolean, members: Array<String>) =
        CreateChannelRequest(requestId, name, description, avatar, isPublic, members)

    @JvmStatic
    fun createGroupChat(requestId: String, name: String, description: String, members: Array<String>, avatar: ImageFileInfo?) =
        CreateGroupChatRequest(requestId, name, description, members, avatar)
}
