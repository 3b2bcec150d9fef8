package moderation

import androidx.room.RoomDatabase

/**
 * ModerationChoiceDao over the messenger database, written as Room would generate it.
 */
class ModerationChoiceDaoImpl(private val database: RoomDatabase) : ModerationChoiceDao
