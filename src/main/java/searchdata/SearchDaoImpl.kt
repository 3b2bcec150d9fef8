package searchdata

import androidx.room.RoomDatabase

/**
 * SearchDao over the messenger database, written as Room would generate it.
 */
class SearchDaoImpl(private val database: RoomDatabase) : SearchDao
