package namespaces

import androidx.room.RoomDatabase

/**
 * NoPhoneNamespacesDao over the messenger database, written as Room would generate it.
 */
class NoPhoneNamespacesDaoImpl(private val database: RoomDatabase) : NoPhoneNamespacesDao
