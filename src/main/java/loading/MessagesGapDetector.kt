package loading

import chats.PersistentChat
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.storage.MessagesRange
import com.yandex.messaging.internal.storage.MessengerCacheStorage

/** Finds the messages of a chat that the cache does not hold yet and a timeline must wait for. */
class MessagesGapDetector(private val cacheStorage: MessengerCacheStorage, private val chat: PersistentChat) {

    private fun storedTimestamps() = cacheStorage.database.messagesDao().getMessages(chat.internalId).map { it.messageHistoryId }

    /** Before anything of the chat is read, its whole history is missing. */
    fun findHistoryGap(): MessagesRange? =
        if (storedTimestamps().isEmpty()) MessagesRange(0, Long.MAX_VALUE, MessagesRange.LoadingType.FromNewest) else null

    /** The messages newer than the newest stored one are missing until the server has been asked. */
    fun findLatestGap(): MessagesRange? = findHistoryGap()

    /** The message itself is missing while the cache does not hold it. */
    fun findGapAround(ref: ServerMessageRef): MessagesRange? =
        if (ref.timestamp in storedTimestamps()) null else MessagesRange(ref.timestamp, ref.timestamp, MessagesRange.LoadingType.FromNewest)
}
