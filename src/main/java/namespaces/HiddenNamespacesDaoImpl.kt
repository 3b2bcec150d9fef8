package namespaces

import androidx.room.RoomDatabase

/**
 * HiddenNamespacesDao over the messenger database, written as Room would generate it.
 */
class HiddenNamespacesDaoImpl(private val database: RoomDatabase) : HiddenNamespacesDao
