package com.yandex.messaging.internal.storage.stickers

import androidx.room.RoomDatabase

/**
 * StickersDao over the messenger database, written as Room would generate it.
 */
class StickersDaoImpl(private val database: RoomDatabase) : StickersDao
