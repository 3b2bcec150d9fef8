package com.yandex.messaging.internal.storage

import androidx.room.RoomDatabase
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.storage.queryRows

/** A chat as stored in the cache: its id and internal id. A stale record is read again before use. */
data class ChatRecord(val chatId: String, val internalId: Long) {
    @Volatile
    var isStale = false
}

/** Reads the stored chat that a request names; null while the cache has none. */
class PersistentChatReader(private val cacheStorage: MessengerCacheStorage) {
    fun read(request: ChatRequest): ChatRecord? =
        (cacheStorage.database as RoomDatabase).queryRows(
            "SELECT chat_id, chat_internal_id FROM chats WHERE chat_id = ?", request.chatId()
        ) { ChatRecord(it.getString(0), it.getLong(1)) }.firstOrNull()
}
