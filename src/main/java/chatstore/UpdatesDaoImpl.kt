package chatstore

import androidx.room.RoomDatabase

/**
 * CommunicationFullScreenInfoBinding over the messenger database, written as Room would generate it.
 */
class UpdatesDaoImpl(private val database: RoomDatabase) : CommunicationFullScreenInfoBinding
