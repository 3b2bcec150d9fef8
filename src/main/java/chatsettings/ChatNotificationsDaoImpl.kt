package chatsettings

import androidx.room.RoomDatabase

/**
 * ChatNotificationsDao over the messenger database, written as Room would generate it.
 */
class ChatNotificationsDaoImpl(private val database: RoomDatabase) : ChatNotificationsDao
