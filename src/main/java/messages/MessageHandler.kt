package messages

import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.storage.users.UsersStorage

/** Reads a message for its notification, its author named as the cache keeps the author. */
class MessageHandler(private val usersStorage: UsersStorage) {
    /** [timestamp] is the server's, in microseconds. */
    fun handle(authorId: String?, data: MessageData, timestamp: Long) =
        PlaceholderInfo(authorId?.let(usersStorage::getDisplayName), authorId, data.text, timestamp / 1000)
}
