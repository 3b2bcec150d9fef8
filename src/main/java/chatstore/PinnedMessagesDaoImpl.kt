package chatstore

import androidx.room.RoomDatabase

/**
 * PinnedMessagesDao over the messenger database, written as Room would generate it.
 */
class PinnedMessagesDaoImpl(private val database: RoomDatabase) : PinnedMessagesDao
