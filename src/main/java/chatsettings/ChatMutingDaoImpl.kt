package chatsettings

import androidx.room.RoomDatabase

/**
 * ChatMutingDao over the messenger database, written as Room would generate it.
 */
class ChatMutingDaoImpl(private val database: RoomDatabase) : ChatMutingDao
