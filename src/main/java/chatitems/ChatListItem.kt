package chatitems

/** A row of the chat list: the chat [id], its name, the text of its last message, and whether it is pinned. */
data class ChatListItem(val id: String, val name: String, val lastMessage: String, val isPinned: Boolean)
