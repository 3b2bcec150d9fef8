package chats

import com.yandex.messaging.internal.entities.ChatNamespaces

/**
 * A chat that the cache keeps, known by its id: its row's internal id, the other user of a private
 * chat, the chat and message a thread hangs on (-1 for none), whether the server must activate it
 * before the first message and whether the user may delete any of its messages.
 */
class PersistentChat(
    val chatId: String,
    val internalId: Long = -1,
    val addresseeId: String? = null,
    val parentInternalId: Long = -1,
    val parentTimestamp: Long = -1,
    val needsActivation: Boolean = false,
    val canDeleteAnyMessage: Boolean = false,
) {
    val chatInternalId: Long get() = internalId

    /** The kind that reports name: channel, private or group. */
    val chatKind: String
        get() = when {
            ChatNamespaces.isChannel(chatId) -> "channel"
            addresseeId != null -> "private"
            else -> "group"
        }

    fun isThread() = com.yandex.messaging.internal.entities.ChatId.parse(chatId) is com.yandex.messaging.internal.entities.ChatId.ThreadId

    /** The chat as reports name it. */
    fun analyticsChat() = chatId
}
