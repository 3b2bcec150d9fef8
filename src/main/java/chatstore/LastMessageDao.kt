package chatstore

/**
 * The lastMessageDao() of the messenger database; its queries are added as their callers join.
 */
interface LastMessageDao
