package pinnedchats

/** A pinned chat as the reorder screen lists it: [content] is what its row shows (the chat's name). */
data class PinnedChatItem(val chatId: String, val content: String)
