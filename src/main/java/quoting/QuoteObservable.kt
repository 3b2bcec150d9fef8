/*
 * Loads a quoted message off the main thread and reports it to the request's listener on the main
 * thread. subscribe reads the chat's cached messages on the IO dispatcher, picks the one whose
 * history id equals the quoted timestamp, parses its JSON with the cache's Moshi, then calls one
 * listener method.
 */
package quoting

import com.squareup.moshi.JsonDataException
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import disposable.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Reads a quoted message of a chat from the cache and tells it, with its author, on the main thread. */
class QuoteObservable(private val cacheStorage: MessengerCacheStorage) {

    interface Listener {
        fun onMessageUnavailable()
        fun onMessageLoaded(messageData: MessageData, authorGuid: String)
    }

    inner class QuoteMessageRequest(val listener: Listener, val messageRef: ServerMessageRef)

    /** Where the quoted messages come from: the chats' messages that the cache holds. */
    val messageSource get() = this

    fun subscribe(chatRequest: ChatRequest, request: QuoteMessageRequest): Disposable {
        val scope = MainScope()
        scope.launch {
            val message = withContext(Dispatchers.IO) {
                val database = cacheStorage.database
                database.messagesDao().getMessages(database.getChatInternalId(chatRequest.id()))
                    .firstOrNull { it.messageHistoryId == request.messageRef.timestamp }
            }
            // Malformed stored JSON is turned into null, so it reports as unavailable instead of
            // failing the coroutine.
            val data = try {
                message?.data?.let { cacheStorage.moshi.get().adapter(MessageData::class.java).fromJson(it) }
            } catch (e: JsonDataException) {
                null
            }
            // A missing message, missing data or a parse that yields null all end in
            // onMessageUnavailable.
            if (message == null || data == null) request.listener.onMessageUnavailable()
            else request.listener.onMessageLoaded(data, message.author)
        }
        // Disposing cancels the scope; if that happens before the read finishes, no listener
        // method is called.
        return Disposable { scope.cancel() }
    }
}
