package com.yandex.messaging.internal.storage.persistentqueue

import androidx.room.RoomDatabase

/**
 * PersistentQueueDao over the messenger database, written as Room would generate it.
 */
class PersistentQueueDaoImpl(private val database: RoomDatabase) : PersistentQueueDao
