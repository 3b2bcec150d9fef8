package chatmetadata

import androidx.room.RoomDatabase

/**
 * ChatMetadataDao over the messenger database, written as Room would generate it.
 */
class ChatMetadataDaoImpl(private val database: RoomDatabase) : ChatMetadataDao
