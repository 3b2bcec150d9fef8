package preferences

import androidx.room.RoomDatabase

/**
 * ChatPreferencesDao over the messenger database, written as Room would generate it.
 */
class ChatPreferencesDaoImpl(private val database: RoomDatabase) : ChatPreferencesDao
