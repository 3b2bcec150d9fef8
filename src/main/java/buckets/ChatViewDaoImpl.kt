package buckets

import androidx.room.RoomDatabase

/**
 * ChatViewDao over the messenger database, written as Room would generate it.
 */
class ChatViewDaoImpl(private val database: RoomDatabase) : ChatViewDao
