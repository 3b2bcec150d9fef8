package pinnedchats

import androidx.room.RoomDatabase

/**
 * PinnedChatsDao over the messenger database, written as Room would generate it.
 */
class PinnedChatsDaoImpl(private val database: RoomDatabase) : PinnedChatsDao
