package buckets

import androidx.room.RoomDatabase

/**
 * BucketDao over the messenger database, written as Room would generate it.
 */
class BucketDaoImpl(private val database: RoomDatabase) : BucketDao
