package chatstore

/**
 * The pinnedMessagesDao() of the messenger database; its queries are added as their callers join.
 */
interface PinnedMessagesDao
