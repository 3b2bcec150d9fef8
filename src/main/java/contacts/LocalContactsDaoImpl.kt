package contacts

import androidx.room.RoomDatabase

/**
 * LocalContactsDao over the messenger database, written as Room would generate it.
 */
class LocalContactsDaoImpl(private val database: RoomDatabase) : LocalContactsDao
