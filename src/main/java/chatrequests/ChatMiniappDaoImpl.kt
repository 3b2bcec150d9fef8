package chatrequests

import androidx.room.RoomDatabase

/**
 * ChatMiniappDao over the messenger database, written as Room would generate it.
 */
class ChatMiniappDaoImpl(private val database: RoomDatabase) : ChatMiniappDao
