package chatsettings

import androidx.room.RoomDatabase

/**
 * UserRolesDao over the messenger database, written as Room would generate it.
 */
class UserRolesDaoImpl(private val database: RoomDatabase) : UserRolesDao
