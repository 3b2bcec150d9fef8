package sharing

import androidx.room.RoomDatabase

/**
 * SharingDao over the messenger database, written as Room would generate it.
 */
class SharingDaoImpl(private val database: RoomDatabase) : SharingDao
