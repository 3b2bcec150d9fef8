package chatstore

/**
 * The chatsDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatsDao
