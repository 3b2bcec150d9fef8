package preferences

import androidx.room.RoomDatabase

/**
 * PrivacyDao over the messenger database, written as Room would generate it.
 */
class PrivacyDaoImpl(private val database: RoomDatabase) : PrivacyDao
