package versions

import androidx.room.RoomDatabase

/**
 * BucketVersionDao over the messenger database, written as Room would generate it.
 */
class BucketVersionDaoImpl(private val database: RoomDatabase) : BucketVersionDao
