package com.yandex.messaging.internal.authorized

import chats.PersistentChat
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.chat.PinnedMessageUpdater
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.internal.entities.transport.ChatHistoryResponse
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timeline.MessageContent

/**
 * The pinned message of each chat as the cache keeps it from the server's history: told on the main thread to each
 * subscriber of the chat as it subscribes and whenever a history answer names the chat's pinned message again
 * (null while the chat has none, or the cache does not hold that message).
 */
class PinnedMessageSource(private val cacheStorage: MessengerCacheStorage) {

    fun interface Listener {
        fun onPinnedMessageChanged(message: MessageContent?)
    }

    private val scope = MainScope()
    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    fun subscribe(chatRequest: ChatRequest, listener: Listener): Subscription =
        Subscription(chatRequest.id(), listener).also {
            subscriptions += it
            it.read()
        }

    /** Keeps the pinned message that a history answer names for its chat, then tells the chat's subscribers. */
    fun store(response: ChatHistoryResponse) {
        val info = response.pinnedMessageInfo ?: return
        val chat = PersistentChat(response.chatId, cacheStorage.database.getChatInternalId(response.chatId))
        PinnedMessageUpdater(cacheStorage, chat).update(info.timestamp, info.lastActionTs)
        subscriptions.filter { it.chatId == response.chatId }.forEach(Subscription::read)
    }

    private fun query(chatId: String): MessageContent? {
        val database = cacheStorage.database
        val internalId = database.getChatInternalId(chatId)
        val timestamp = database.pinnedMessagesDao().getPinnedMessageTimestamp(internalId)?.takeIf { it > 0 } ?: return null
        val stored = database.messagesDao().getMessages(internalId).firstOrNull { it.messageHistoryId == timestamp } ?: return null
        val data = stored.data?.let(cacheStorage.moshi.get().adapter(TextMessageData::class.java)::fromJson) ?: return null
        return MessageContent(ServerMessageRef(chatId, timestamp), data)
    }

    inner class Subscription(val chatId: String, private val listener: Listener) : Closeable {
        private var reading: Job? = null

        /** Reads the chat's pinned message again, on the main thread; a read still running is dropped. */
        fun read() = scope.launch {
            reading?.cancel()
            reading = coroutineContext[Job]
            listener.onPinnedMessageChanged(withContext(Dispatchers.IO) { query(chatId) })
        }

        override fun close() {
            subscriptions -= this
            scope.launch { reading?.cancel() }
        }
    }
}
