package chatstore

import androidx.room.RoomDatabase

/**
 * UnreadsDao over the messenger database, written as Room would generate it.
 */
class UnreadsDaoImpl(private val database: RoomDatabase) : UnreadsDao
