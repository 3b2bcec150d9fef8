package sync

import com.yandex.messaging.internal.entities.Message
import com.yandex.messaging.internal.storage.CacheStorageTransaction

/** Hears each message stored while the chat's messages are kept in step with the server. */
fun interface MessagesSyncer {
    fun onMessageStored(transaction: CacheStorageTransaction, message: Message)
}
