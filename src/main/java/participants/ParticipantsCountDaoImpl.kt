package participants

import androidx.room.RoomDatabase

/**
 * ParticipantsCountDao over the messenger database, written as Room would generate it.
 */
class ParticipantsCountDaoImpl(private val database: RoomDatabase) : ParticipantsCountDao
