package chatstore

/**
 * The pinnedMessagesDao() of the messenger database; its queries are added as their callers join.
 */
interface PinnedMessagesDao {
    /** The timestamp of the chat's pinned message (0 once it was unpinned), or null while the server named none. */
    fun getPinnedMessageTimestamp(chatInternalId: Long): Long?
}
