/*
 * Asks the server to delete one message, removes it from the local messages table only if that
 * succeeds, and then reports the outcome once through the callback.
 */
package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.deleteMessage
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.yandex.messaging.chat.ResultCallback

/** Deletes the [message] (its chat and timestamp) for everyone; once the server has, the cache forgets it too. */
class DeleteMessageCall(private val message: PlainMessage, private val callback: ResultCallback) {
    suspend fun run(apiCalls: AuthorizedApiCalls, cacheStorage: MessengerCacheStorage) {
        // A message without a server timestamp cannot be addressed, so checkNotNull throws
        // IllegalStateException before any call and the callback is never told.
        val timestamp = checkNotNull(message.timestamp)
        // Any non-null value counts as deleted; a null result leaves the cache as it is and
        // reports false.
        val deleted = apiCalls.deleteMessage(ServerMessageRef(message.chatId, timestamp)).value() != null
        if (deleted) withContext(Dispatchers.IO) {
            val database = cacheStorage.database
            // Rows are keyed by the chat's internal id, so the chat id is first mapped to it.
            database.messagesDao().deleteMessage(database.getChatInternalId(message.chatId), timestamp)
        }
        callback.onResult(deleted)
    }
}
