package userstore

import androidx.room.RoomDatabase

/**
 * UserContactsDao over the messenger database, written as Room would generate it.
 */
class UserContactsDaoImpl(private val database: RoomDatabase) : UserContactsDao
