package com.yandex.messaging.internal.storage

import androidx.room.RoomDatabase

/** What the cache knows of the addressees of chats. */
class AddresseeDao(private val database: RoomDatabase) {
    /** Whether the addressee is a channel the cache keeps. */
    fun isChannel(addresseeId: String) =
        database.queryRows("SELECT 1 FROM chats WHERE chat_id = ? AND chat_id LIKE '1/%'", addresseeId) { true }.isNotEmpty()
}
