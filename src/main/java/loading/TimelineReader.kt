package loading

import chats.PersistentChat
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import core.MessageItem
import timeline.TimelineCursor

/** Reads a chat's timeline from the cache: the server's messages and those waiting to be sent. */
class TimelineReader(private val cacheStorage: MessengerCacheStorage, private val chat: PersistentChat) {

    private val dataAdapter get() = cacheStorage.moshi.get().adapter(MessageData::class.java)

    /** The stored messages, newest first. */
    fun readTimeline() = TimelineCursor(storedMessages())

    /** The messages waiting to be sent, newest first. */
    fun readPendingTimeline() = TimelineCursor(
        cacheStorage.database.pendingMessageDao().getMessagesForChat(chat.chatId)
            .sortedByDescending { it.sortKey }
            .map { MessageItem(-1, "", it.messageData, true) }
    )

    fun lastMessage(): MessageItem? = storedMessages().firstOrNull()

    fun findMessage(ref: ServerMessageRef): MessageItem? =
        if (ref.chatId != chat.chatId) null else storedMessages().firstOrNull { it.timestamp == ref.timestamp }

    private fun storedMessages() = cacheStorage.database.messagesDao().getMessages(chat.internalId)
        .sortedByDescending { it.messageHistoryId }
        .map { MessageItem(it.messageHistoryId, it.author, it.data?.let(dataAdapter::fromJson), false) }
}
