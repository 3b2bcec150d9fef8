package com.yandex.messaging.internal.storage.chats

import chatstore.ChatsDao

/** The chats of the cache as names and avatars read them. */
class ChatsStorage(private val chatsDao: ChatsDao) {
    fun getAvatarId(chatId: String): String? = chatsDao.getAvatarId(chatId)

    /** The other user of the chat, as the chats row keeps it in its addressee column. */
    fun getPeerUserId(chatId: String): String? = chatsDao.getAddresseeId(chatId)
}
