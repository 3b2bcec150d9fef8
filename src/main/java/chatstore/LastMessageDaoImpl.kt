package chatstore

import androidx.room.RoomDatabase

/**
 * LastMessageDao over the messenger database, written as Room would generate it.
 */
class LastMessageDaoImpl(private val database: RoomDatabase) : LastMessageDao
