package com.yandex.messaging.internal.storage.chats

import androidx.room.RoomDatabase

/**
 * SavedMessagesDao over the messenger database, written as Room would generate it.
 */
class SavedMessagesDaoImpl(private val database: RoomDatabase) : SavedMessagesDao
