package userstore

import androidx.room.RoomDatabase

/**
 * UserMetadataDao over the messenger database, written as Room would generate it.
 */
class UserMetadataDaoImpl(private val database: RoomDatabase) : UserMetadataDao
