package com.yandex.messaging.internal.storage.messages

import androidx.room.RoomDatabase

/**
 * MessagesViewDao over the messenger database, written as Room would generate it.
 */
class MessagesViewDaoImpl(private val database: RoomDatabase) : MessagesViewDao {
    companion object {
        /** Read by the database when it lists the DAOs; touching it loads this class. */
        @JvmField
        val initMarker: Int = 0
    }
}
