package translations

import androidx.room.RoomDatabase

/**
 * MessageTranslationsDao over the messenger database, written as Room would generate it.
 */
class MessageTranslationsDaoImpl(private val database: RoomDatabase) : MessageTranslationsDao
