/*
 * For one reaction action, builds the reader, updater, interactor and sender that the send needs,
 * all from the profile's cache storage and dispatchers. It first writes the reactions the action
 * expects into the stored message, so the timeline can show them at once. It then hands an
 * UpdateMessageReactionCall to ReactionsSender. The updater's hold rewrites the stored message's
 * data, and its release reloads the timeline at that timestamp on the handler dispatcher.
 */
package tasks

import android.os.Looper
import cardstate.CardStateInteractor
import cardstate.IdempotencyTokenManager
import cardstate.MessageDataSource
import cardstate.MessageReader
import cardstate.MessageUpdater
import cardstate.ReactionsChat
import cardstate.ReactionsExecutor
import cardstate.ReactionsReporter
import cardstate.ReactionsSender
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.reactions.UpdateMessageReactionCall
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.storage.messages.MessagesEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import messagereactions.ReactionAction
import timeline.TimelineActions

/**
 * On the logic thread: shows the reactions that the action expects on its message, then sends the
 * change to the server as the signed-in user; a message with no user signed in stays as it is.
 */
class SendReactionRunnable(
    private val actions: TimelineActions.Actions,
    private val chatRequest: ChatRequest,
    private val action: ReactionAction,
) : Runnable {
    override fun run() {
        val profile = actions.profile
        var user: com.yandex.messaging.internal.authorized.UserComponent? = null
        // user is set only if the callback runs before close; otherwise it stays null and the run
        // ends without sending.
        profile.userComponentHolder.subscribe { user = it }.close()
        val component = user ?: return
        val cache = profile.cacheStorage()
        val database = cache.database
        // The chat is keyed both by its request id and by the database's internal id, which the
        // message queries use.
        val chat = ReactionsChat(chatRequest.id(), database.getChatInternalId(chatRequest.id()))
        val moshi = cache.moshi.get()
        val reader = MessageReader(MessageReader.Storage(cache), moshi, chat)
        val scope = CoroutineScope(profile.dispatchers().handlerDispatcher)
        val updater = object : MessageUpdater {
            override fun hold(timestamp: Long, data: MessageData) {
                // Finds the stored row whose messageHistoryId equals the timestamp; with no such
                // row, nothing is written.
                val stored = database.messagesDao().getMessages(chat.internalId).firstOrNull { it.messageHistoryId == timestamp } ?: return
                // Copies every column unchanged except the data, which is written as the given
                // MessageData's JSON, and inserts the row with the same rowId.
                database.messagesDao().insertMessage(with(stored) {
                    MessagesEntity(
                        rowId, chatInternalId, messageHistoryId, messageSeqNumber, messagePrevHistoryId, msgInternalId, flags, messageId, time,
                        author, moshi.adapter(MessageData::class.java).toJson(data), customPayload, replyData, editTime, viewsCount, forwardsCount,
                        notificationMeta,
                    )
                })
            }

            override fun release(timestamp: Long) {
                scope.launch { actions.reload(timestamp) }
            }
        }
        val interactor = CardStateInteractor(MessageDataSource(reader), ReactionsExecutor(scope)) { actions.reload(it.timestamp) }
        // Looper.myLooper()!! requires run to be called on a thread that has a Looper.
        val sender = ReactionsSender(
            ReactionsReporter(chat), Looper.myLooper()!!, updater, IdempotencyTokenManager(), interactor, component, profile.dispatchers(),
        )
        val timestamp = action.messageRef.timestamp
        action.update?.let { update ->
            reader.storage.readMessageData(chat.internalId, timestamp)?.let { moshi.adapter(MessageData::class.java).fromJson(it) }?.let { data ->
                data.reactions = update.reactions.also { it.chosen = if (action.operation == 2) action.type else 0 }
                updater.hold(timestamp, data)
            }
        }
        // The call is sent even when there was no update, or no stored data to hold.
        sender.send(UpdateMessageReactionCall(sender, action.messageRef, action.type, action.operation), timestamp)
    }
}
