package versions

import androidx.room.RoomDatabase

/**
 * EditHistoryCacheTimestampsDao over the messenger database, written as Room would generate it.
 */
class EditHistoryCacheTimestampsDaoImpl(private val database: RoomDatabase) : EditHistoryCacheTimestampsDao
