package com.yandex.messaging.internal.authorized.chat

import chats.PersistentChat
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.storage.updateRows

/** Keeps the chat's pinned message as the server's history names it; an older pin action than the one kept changes nothing. */
class PinnedMessageUpdater(private val cacheStorage: MessengerCacheStorage, private val chat: PersistentChat) {
    fun update(timestamp: Long, lastActionTimestamp: Long) {
        val room = cacheStorage.database as androidx.room.RoomDatabase
        room.updateRows(
            "INSERT OR IGNORE INTO pinned_messages (chat_internal_id, timestamp, last_action_timestamp) VALUES (?, ?, ?)",
            chat.internalId, timestamp, lastActionTimestamp,
        )
        room.updateRows(
            "UPDATE pinned_messages SET timestamp = ?, last_action_timestamp = ? WHERE chat_internal_id = ? AND last_action_timestamp < ?",
            timestamp, lastActionTimestamp, chat.internalId, lastActionTimestamp,
        )
    }
}
