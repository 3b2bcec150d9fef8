package com.yandex.messaging.internal.entities

/** What a chat id tells of its chat: channels have ids in their own namespace, "1/…". */
object ChatNamespaces {
    @JvmStatic
    fun isChannel(chatId: String): Boolean = chatId.startsWith("1/")

    /** A channel's posts go by the channel's name, not their authors'. */
    @JvmStatic
    fun usesChatNameForMembers(chatId: String): Boolean = isChannel(chatId)

    /** A group chat: neither a channel nor a private chat. */
    @JvmStatic
    fun isGroupChat(chatId: String): Boolean = !isChannel(chatId) && !isPrivateChat(chatId)

    /** A thread of a chat's message: its id names the chat it belongs to. */
    @JvmStatic
    fun isThread(chatId: String): Boolean = ChatId.parse(chatId) is ChatId.ThreadId

    /** A private chat's id joins its two users' ids: "<user>_<user>". */
    @JvmStatic
    fun isPrivateChat(chatId: String): Boolean = !isChannel(chatId) && chatId.split('_').let { it.size == 2 && it.none(String::isEmpty) }
}
