package pinnedchats

/**
 * The pinnedChatsDao() of the messenger database; its queries are added as their callers join.
 */
interface PinnedChatsDao {
    /** The pinned chats become [chatIds], in this order. */
    fun setPinnedChats(chatIds: List<String>)

    /** The pinned chats in their order, each with its name (its id while the cache has none). */
    fun getPinnedChats(): List<PinnedChatItem>
}
