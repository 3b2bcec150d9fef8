package com.yandex.messaging.internal.storage.chats

import androidx.room.RoomDatabase

/**
 * ThreadsDao over the messenger database, written as Room would generate it.
 */
class ThreadsDaoImpl(private val database: RoomDatabase) : ThreadsDao
