package com.yandex.messaging.internal.storage.chats

import chatstore.ChatsDao

/** The chats of the cache as names and avatars read them. */
class ChatsStorage(private val chatsDao: ChatsDao) {
    fun getAvatarId(chatId: String): String? = chatsDao.getAvatarId(chatId)

    /** The name the chat goes by, as the server last gave it. */
    fun getPeerUserId(chatId: String): String? = chatsDao.getName(chatId)
}
