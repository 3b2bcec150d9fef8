package chatsettings

/**
 * The chatNotificationsDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatNotificationsDao
