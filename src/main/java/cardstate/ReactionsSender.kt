package cardstate

import android.os.Looper
import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.transport.PostMessage
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.suspend.extensions.execute
import coroutines.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.ErrorLogger
import java.util.UUID

/** A chat as the reaction calls name it: its id on the server and in the cache. */
class ReactionsChat(val chatId: String, val internalId: Long)

/** What reports the reactions of [chat]. */
class ReactionsReporter(val chat: ReactionsChat)

/** What a message shows while its reaction is on its way: [hold] writes the reactions shown meanwhile, [release] shows the message as the server has it again. */
interface MessageUpdater {
    fun hold(timestamp: Long, data: MessageData)

    fun release(timestamp: Long)
}

/** One token a message's reaction change, kept until the server settles it, so that a change sent again is applied once. */
class IdempotencyTokenManager {
    private val tokens = HashMap<Pair<Long, Long>, String>()

    fun token(internalId: Long, timestamp: Long) = tokens.getOrPut(internalId to timestamp) { UUID.randomUUID().toString() }

    fun removeToken(internalId: Long, timestamp: Long) {
        tokens.remove(internalId to timestamp)
    }
}

/** Reads a chat's messages from the cache. */
class MessageReader(val storage: Storage, val moshi: com.squareup.moshi.Moshi, val chat: ReactionsChat) {
    class Storage(private val cacheStorage: MessengerCacheStorage) {
        /** The stored data of the message at [timestamp], as JSON, or null. */
        fun readMessageData(internalId: Long, timestamp: Long): String? =
            cacheStorage.database.messagesDao().getMessages(internalId).firstOrNull { it.messageHistoryId == timestamp }?.data
    }
}

class MessageDataSource(val reader: MessageReader)

/** Runs refresh tasks in [scope]; a task cancelled before it ends does nothing more. */
class ReactionsExecutor(private val scope: CoroutineScope) {
    fun submit(task: ReactionsRefreshTask): Cancelable = scope.launch { task.run() }.let { job -> Cancelable { job.cancel() } }
}

/** What refreshes a message's reactions from the server: [reload] reads the message again and shows it. */
class CardStateInteractor(val messageDataSource: MessageDataSource, val executor: ReactionsExecutor, val reload: suspend (ServerMessageRef) -> Unit)

/** Reads a message's reactions from the server again, then settles its call with [forceUpdate]. */
class ReactionsRefreshTask(
    private val interactor: CardStateInteractor,
    private val messageRef: ServerMessageRef,
    private val forceUpdate: () -> Unit,
) {
    suspend fun run() {
        interactor.reload(messageRef)
        forceUpdate()
    }
}

/**
 * Sends a chat's reaction changes on the logic thread, over the signed-in user's socket; [jobs]
 * holds the refresh of each message whose reactions changed on the server.
 */
class ReactionsSender(
    val analyticsReporter: ReactionsReporter,
    val looper: Looper,
    val messageUpdater: MessageUpdater,
    val idempotencyTokenManager: IdempotencyTokenManager,
    val cardStateInteractor: CardStateInteractor,
    private val user: UserComponent,
    private val dispatchers: DispatcherProvider,
) {
    val jobs = HashMap<Long, Cancelable>()

    /** Posts the call's message; its answer is handled on the logic thread. */
    fun send(call: PostMessageCall, timestamp: Long) {
        val post = PostMessage().apply {
            clientMessage = call.createMessage()
            meta.idempotencyToken = idempotencyTokenManager.token(analyticsReporter.chat.internalId, timestamp)
        }
        CoroutineScope(dispatchers.handlerDispatcher).launch {
            val response = post.execute(user.socketConnection(), dispatchers.handlerDispatcher)
            if (response.status == 0) call.onSuccess(response) else if (!call.onFailure(response)) ErrorLogger.log("reaction refused: ${response.status}")
        }
    }
}

/** A message that the sender posts: what it sends, and what its answer does. */
abstract class PostMessageCall {
    abstract fun createMessage(): com.yandex.messaging.internal.entities.message.ClientMessage

    /** An answer with a failure status: true when the call handled it. */
    abstract fun onFailure(response: com.yandex.messaging.internal.entities.PostMessageResponse): Boolean

    abstract fun onSuccess(response: com.yandex.messaging.internal.entities.PostMessageResponse)
}
