package chatstore

import androidx.room.RoomDatabase

/**
 * RevisionsDao over the messenger database, written as Room would generate it.
 */
class RevisionsDaoImpl(private val database: RoomDatabase) : RevisionsDao
