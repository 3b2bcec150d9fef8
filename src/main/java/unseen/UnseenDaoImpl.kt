package unseen

import androidx.room.RoomDatabase

/**
 * UnseenDao over the messenger database, written as Room would generate it.
 */
class UnseenDaoImpl(private val database: RoomDatabase) : UnseenDao
