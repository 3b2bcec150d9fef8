/*
 * Keeps pending messages together with the chat requests they belong to. Two concrete methods pair
 * each message insert or removal with upkeep of its chat request, built from the abstract queries
 * below.
 */
package com.yandex.messaging.internal.storage.pending

import com.yandex.messaging.ChatRequest

abstract class PendingMessageDao {

    /**
     * Writes the chat request first, then the message, on every call, whether or not that request
     * is already stored.
     */
    fun insertMessageWithChatRequest(chatRequest: ChatRequest, message: PendingMessageEntity) {
        insertChatRequest(PendingChatRequestEntity(chatRequest))
        insertMessage(message)
    }

    fun removeMessageWithChatRequest(chatRequest: ChatRequest, messageId: String) {
        // The chat request goes away once no pending message refers to it any more.
        deleteMessage(messageId)
        // Checked after the delete, so the message just removed no longer counts among the chat's
        // remaining messages.
        if (getMessagesForChat(chatRequest.id()).isEmpty()) {
            deleteChatRequest(chatRequest.id())
        }
    }

    abstract fun insertChatRequest(pendingChatRequestEntity: PendingChatRequestEntity): Long

    abstract fun insertMessage(pendingMessageEntity: PendingMessageEntity): Long

    abstract fun getAllChatRequests(): List<PendingChatRequestEntity>

    abstract fun getMessagesForChat(chatId: String): List<PendingMessageEntity>

    abstract fun getMessage(messageId: String): PendingMessageEntity?

    abstract fun deleteMessage(messageId: String): Int

    abstract fun deleteChatRequest(chatRequestId: String): Int

    abstract fun deleteMessagesForChat(chatId: String): Int

    abstract fun countMessagesById(messageId: String): Int

    abstract fun countChatRequests(chatRequestId: String): Int
}
