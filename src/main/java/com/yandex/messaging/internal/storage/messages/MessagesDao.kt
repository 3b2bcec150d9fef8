package com.yandex.messaging.internal.storage.messages

/**
 * The messagesDao() of the messenger database; its queries are added as their callers join.
 */
interface MessagesDao {
    /** Stores the message, in place of the one of its chat with the same history id. */
    fun insertMessage(message: MessagesEntity): Long

    /** The messages of the chat, oldest first. */
    fun getMessages(chatInternalId: Long): List<MessagesEntity>

    /** The message of the chat with this internal id, or null. */
    fun getMessage(chatInternalId: Long, msgInternalId: Long): MessagesEntity? =
        getMessages(chatInternalId).firstOrNull { it.msgInternalId == msgInternalId }

    /** Whether the chat holds a message with this payload id. */
    fun containsPayload(chatInternalId: Long, payloadId: String): Boolean =
        getMessages(chatInternalId).any { it.messageId == payloadId }

    /** Forgets the message of the chat with this history id. */
    fun deleteMessage(chatInternalId: Long, historyId: Long): Int

    /** Whether any of the messages of the chat [chatId] with these history ids is a voice message. */
    fun hasVoiceMessages(chatId: String, timestamps: List<Long>): Boolean
}
