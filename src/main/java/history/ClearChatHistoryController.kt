package history

import chats.PersistentChat
import com.yandex.messaging.internal.storage.CacheStorageTransaction

/** Drops a chat's cached messages older than the timestamp the server cleared its history at. */
class ClearChatHistoryController(private val chat: PersistentChat) {
    fun clearBefore(timestamp: Long, transaction: CacheStorageTransaction) = transaction.clearMessagesBefore(chat.internalId, timestamp)
}
