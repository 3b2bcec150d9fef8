package chatstore

import androidx.room.RoomDatabase

/**
 * ThreadTrackingDao over the messenger database, written as Room would generate it.
 */
class ThreadTrackingDaoImpl(private val database: RoomDatabase) : ThreadTrackingDao
