package chats

/** A chat that the cache keeps, known by its id. */
class PersistentChat(val chatId: String)
