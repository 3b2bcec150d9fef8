package chatsettings

/**
 * The chatMutingDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatMutingDao
