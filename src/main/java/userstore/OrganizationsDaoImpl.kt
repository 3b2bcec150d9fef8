package userstore

import androidx.room.RoomDatabase

/**
 * OrganizationsDao over the messenger database, written as Room would generate it.
 */
class OrganizationsDaoImpl(private val database: RoomDatabase) : OrganizationsDao
