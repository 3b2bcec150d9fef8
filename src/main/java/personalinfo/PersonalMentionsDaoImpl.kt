package personalinfo

import androidx.room.RoomDatabase

/**
 * PersonalMentionsDao over the messenger database, written as Room would generate it.
 */
class PersonalMentionsDaoImpl(private val database: RoomDatabase) : PersonalMentionsDao
