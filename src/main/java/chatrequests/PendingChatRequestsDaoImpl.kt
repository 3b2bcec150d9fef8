package chatrequests

import androidx.room.RoomDatabase

/**
 * PendingChatRequestsDao over the messenger database, written as Room would generate it.
 */
class PendingChatRequestsDaoImpl(private val database: RoomDatabase) : PendingChatRequestsDao
