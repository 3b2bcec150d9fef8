package userstore

import androidx.room.RoomDatabase

/**
 * UpdateStorage over the messenger database, written as Room would generate it.
 */
class UpdateStorageImpl(private val database: RoomDatabase) : UpdateStorage
