package chatrequests

/**
 * The chatMiniappDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatMiniappDao
