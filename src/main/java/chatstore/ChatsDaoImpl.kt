package chatstore

import androidx.room.RoomDatabase

/**
 * ChatsDao over the messenger database, written as Room would generate it.
 */
class ChatsDaoImpl(private val database: RoomDatabase) : ChatsDao
