package chatstore

/**
 * The chatsDao() of the messenger database; its queries are added as their callers join.
 */
interface ChatsDao {
    /** A chat of the server kept under its internal id: one seen before keeps its row, with the new name. */
    fun insertChat(internalId: Long, chatId: String, name: String?)

    /**
     * The chats with their last message's data: the pinned first in their order, then the latest message first; a
     * private chat hidden after its last message is left out.
     */
    fun getChatList(): List<ChatListRow>

    /** The chat's addressee (the other user of a private chat) and avatar's file id as the cache keeps them. */
    fun getAddresseeId(chatId: String): String?

    fun getAvatarId(chatId: String): String?

    /** The cache no longer keeps the chat. */
    fun deleteChat(chatId: String)

    /** The private chat with [userId] is hidden as of [hideTimestamp] (the server's microseconds). */
    fun hidePrivateChat(userId: String, hideTimestamp: Long)

    class ChatListRow(val chatId: String, val name: String?, val isPinned: Boolean, val lastMessageData: String?)
}
