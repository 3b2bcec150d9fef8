package com.yandex.messaging.internal.pending

import android.os.Looper
import com.yandex.messaging.Cancelable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.ProfileRemovedDispatcher
import com.yandex.messaging.internal.authorized.chat.ChatOutgoingMessageHandler
import com.yandex.messaging.internal.storage.pending.PendingMessageDao as StoredMessages
import com.yandex.messaging.internal.storage.pending.PendingMessageEntity
import outgoing.OutgoingMessage
import outgoing.OutgoingMessageCallback

/**
 * The messages waiting to be sent, kept in the cache until the server has them, on the logic thread's [looper]: a
 * chat whose sender is registered here ([chatEntries]) gets its messages sent at once, each by a [SendTask].
 */
class PendingMessageQueue(val looper: Looper, stored: StoredMessages, val profileState: ProfileRemovedDispatcher) {

    /** The sender of one chat's messages. */
    class ChatEntry(val handler: ChatOutgoingMessageHandler)

    val chatEntries = HashMap<String, ChatEntry>()

    val taskRegistry = TaskRegistry()

    val pendingMessageDao = Messages(stored)

    val messageConverter = MessageConverter()

    fun findChatEntry(chatRequest: ChatRequest): ChatEntry? = chatEntries[chatRequest.id()]

    /** The sends still running, by message id. */
    class TaskRegistry {
        val tasks = HashMap<String, SendTask>()

        fun add(messageId: String, task: SendTask) {
            tasks[messageId] = task
        }

        fun remove(chatRequest: ChatRequest, messageId: String) {
            tasks.remove(messageId)
        }
    }

    /** The stored pending messages, as the queue reads and writes them. */
    class Messages(private val stored: StoredMessages) {
        fun insert(chatRequest: ChatRequest, message: PendingMessageEntity) = stored.insertMessageWithChatRequest(chatRequest, message)

        fun findByMessageId(messageId: String): PendingMessageEntity? = stored.getMessage(messageId)

        fun deleteMessage(chatRequest: ChatRequest, messageId: String) {
            stored.deleteMessage(messageId)
            stored.removeMessageWithChatRequest(chatRequest, messageId)
        }

        /** A message sent again sorts as written now. */
        fun markResent(messageId: String) {
            val message = stored.getMessage(messageId) ?: return
            stored.deleteMessage(messageId)
            stored.insertMessage(
                PendingMessageEntity(
                    message.rowId, message.chatRequestId, message.messageId, message.messageTimestamp,
                    System.currentTimeMillis() / 1000.0, message.messageData, message.text, message.attachmentIds,
                    message.existingAttachments, message.stickerId, message.customPayload, message.mentions,
                    message.silent, message.chatSource, message.forwardedMessages, message.isThread,
                )
            )
        }
    }

    /** A stored pending message as the message to send. */
    class MessageConverter {
        fun toOutgoingMessage(message: PendingMessageEntity) = OutgoingMessage(
            message.messageId, message.messageData, message.forwardedMessages, message.customPayload,
            attachments = message.toOutgoingAttachments()?.toList(), mentionedUserIds = message.mentions,
        )
    }

    /** Sends one message through its chat's sender; once the server has it, it is no longer stored. */
    inner class SendTask(private val chatRequest: ChatRequest, private val handler: ChatOutgoingMessageHandler, private val message: OutgoingMessage) {
        var isCancelled = false
        var pendingCall: Cancelable? = null
        private var finished = false

        fun start() {
            pendingCall = handler.sendMessage(message, object : OutgoingMessageCallback {
                override fun onSent() {
                    finished = true
                    if (isCancelled) return
                    pendingMessageDao.deleteMessage(chatRequest, message.messageId)
                    taskRegistry.remove(chatRequest, message.messageId)
                }

                override fun onError() {
                    finished = true
                    taskRegistry.remove(chatRequest, message.messageId)
                }
            })
        }

        fun isFinished() = finished
    }
}
