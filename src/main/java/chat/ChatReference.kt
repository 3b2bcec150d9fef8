package chat

/** The chat that a change is sent for: its id, and its version as the server last told it. */
class ChatReference(val chatId: String, var version: Long)
