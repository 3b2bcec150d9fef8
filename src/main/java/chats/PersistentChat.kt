package chats

/** A chat that the cache keeps, known by its id. */
class PersistentChat(val chatId: String) {
    fun isThread() = com.yandex.messaging.internal.entities.ChatId.parse(chatId) is com.yandex.messaging.internal.entities.ChatId.ThreadId
}
