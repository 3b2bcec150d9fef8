package userstore

import androidx.room.RoomDatabase

/**
 * UserStorageDao over the messenger database, written as Room would generate it.
 */
class UserStorageDaoImpl(private val database: RoomDatabase) : UserStorageDao
