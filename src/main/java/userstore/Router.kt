package userstore

import androidx.room.RoomDatabase

/**
 * UserEmployeeDao over the messenger database, written as Room would generate it.
 */
class Router(private val database: RoomDatabase) : UserEmployeeDao
