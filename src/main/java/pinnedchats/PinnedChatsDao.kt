package pinnedchats

/**
 * The pinnedChatsDao() of the messenger database; its queries are added as their callers join.
 */
interface PinnedChatsDao
