package polls

import androidx.room.RoomDatabase

/**
 * PendingPollVotesDao over the messenger database, written as Room would generate it.
 */
class PendingPollVotesDaoImpl(private val database: RoomDatabase) : PendingPollVotesDao
