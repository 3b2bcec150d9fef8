package com.yandex.messaging.internal.storage

import androidx.room.RoomDatabase
import chatstore.ChatTrackingDao

/**
 * ChatTrackingDao over the messenger database, written as Room would generate it.
 */
class SharedDao(private val database: RoomDatabase, private val kind: Int) : ChatTrackingDao
