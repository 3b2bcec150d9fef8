package com.yandex.messaging.internal.storage.messages

import androidx.room.RoomDatabase

/**
 * MessagesDao over the messenger database, written as Room would generate it.
 */
class MessagesDaoImpl(private val database: RoomDatabase) : MessagesDao
