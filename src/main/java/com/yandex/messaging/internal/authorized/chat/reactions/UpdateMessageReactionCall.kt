/*
 * Posts a reaction change for one server message and settles the local bookkeeping for that
 * message once the server answers. The message timestamp keys the shared state on the sender: the
 * message updater hold, the idempotency token under the chat's internal id, and the job map. Both
 * callbacks first check that they run on the sender's looper. A failure with a listed status, or a
 * success with no newer reactions, releases the hold and drops the token. A success that reports a
 * newer reactions version instead parks a refresh job in the job map and returns without
 * releasing.
 */
package com.yandex.messaging.internal.authorized.chat.reactions

import android.os.Looper

import cardstate.PostMessageCall
import cardstate.ReactionsRefreshTask
import cardstate.ReactionsSender

import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.PostMessageResponse
import com.yandex.messaging.internal.entities.message.ClientMessage
import com.yandex.messaging.internal.entities.message.Reaction

import java.io.IOException

import logging.ErrorLogger

internal class UpdateMessageReactionCall(
    private val sender: ReactionsSender,
    private val messageRef: ServerMessageRef,
    private val reactionType: Int,
    private val reactionAction: Int
) : PostMessageCall() {
    /**
     * The reaction is addressed by chat id and the target message's timestamp; type and action
     * pass through unchanged from the constructor.
     */
    override fun createMessage() = ClientMessage().apply {
        reaction = Reaction().apply {
            chatId = sender.analyticsReporter.chat.chatId
            timestamp = messageRef.timestamp
            type = reactionType
            action = reactionAction
        }
    }

    override fun onFailure(response: PostMessageResponse): Boolean {
        ErrorLogger.checkSameLooper(null, sender.looper, Looper.myLooper())
        when (response.status) {
            // Only these statuses free the hold on the message, drop its token and return true;
            // any other status not matched below returns false with the hold and token left in
            // place.
            4, 11, 13, 15, 17, 7, in 19..23 -> {
                sender.messageUpdater.release(messageRef.timestamp)
                sender.idempotencyTokenManager.removeToken(
                    sender.analyticsReporter.chat.internalId,
                    messageRef.timestamp
                )
                return true
            }

            // Statuses that are not expected for a reaction request
            1, 8 -> throw IllegalStateException()

            else -> return false
        }
    }

    override fun onSuccess(response: PostMessageResponse) {
        ErrorLogger.checkSameLooper(null, sender.looper, Looper.myLooper())
        val messageInfo = response.messageInfo
        if (messageInfo != null) {
            // Handed to the refresh task rather than run here; it clears this message's job entry
            // and token but does not call the message updater.
            val forceUpdate: () -> Unit = {
                sender.jobs.remove(messageRef.timestamp)
                sender.idempotencyTokenManager.removeToken(
                    sender.analyticsReporter.chat.internalId,
                    messageRef.timestamp
                )
            }
            val interactor = sender.cardStateInteractor
            val reader = interactor.messageDataSource.reader
            // With no stored record the data is null, so there is no stored version and no
            // refresh; malformed JSON surfaces as an unchecked RuntimeException instead of an
            // IOException.
            val json = reader.storage.readMessageData(reader.chat.internalId, messageRef.timestamp)
            val data = if (json == null) {
                null
            } else {
                try {
                    reader.moshi.adapter(MessageData::class.java).fromJson(json)
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }
            }
            val storedVersion = data?.reactionsVersion
            // Reactions are reloaded only when the server reports a newer version than the stored one
            val reactionsCanceler: Cancelable? =
                if (storedVersion != null && messageInfo.version > storedVersion) {
                    interactor.executor.submit(ReactionsRefreshTask(interactor, messageRef, forceUpdate))
                } else {
                    null
                }
            if (reactionsCanceler != null) {
                // Keyed by timestamp so forceUpdate can remove it later; the early return skips
                // the release and token removal below.
                sender.jobs.put(messageRef.timestamp, reactionsCanceler)
                return
            }
        }
        // Reached when messageInfo is null or no refresh was submitted.
        sender.messageUpdater.release(messageRef.timestamp)
        sender.idempotencyTokenManager.removeToken(
            sender.analyticsReporter.chat.internalId,
            messageRef.timestamp
        )
    }
}
