package contacts

import androidx.room.RoomDatabase

/**
 * RemoteContactsDao over the messenger database, written as Room would generate it.
 */
class RemoteContactsDaoImpl(private val database: RoomDatabase) : RemoteContactsDao
