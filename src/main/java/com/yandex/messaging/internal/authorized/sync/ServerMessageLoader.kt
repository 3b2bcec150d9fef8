/*
 * Loads one server message, identified by chat id and timestamp, into the local cache with a
 * one-entry history request. loadAsyncIfAbsent checks the database first and starts a background
 * load only when the message is missing. load holds a sync lock, runs on the injected dispatcher
 * under a timeout, and passes the fetched message to the server message handler without
 * notification. executeRequest saves chat metadata and any thread parent in its own transaction.
 * load then creates the chat again only when no chat scope has chat info.
 */
package com.yandex.messaging.internal.authorized.sync

import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.ChatScopeHolder
import com.yandex.messaging.internal.entities.message.ServerMessage
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.suspend.extensions.execute

import bh0.MessageBuilder

import com.yandex.messaging.internal.net.ServerMessageHandler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class ServerMessageLoader(
    private val syncController: SyncController,
    private val serverMessageHandler: ServerMessageHandler,
    private val cacheStorage: MessengerCacheStorage,
    private val dispatcher: CoroutineDispatcher,
    private val chatScopeHolder: ChatScopeHolder,
    private val messageBuilder: MessageBuilder,
) {

    fun loadAsyncIfAbsent(ref: ServerMessageRef, syncSource: SyncSource): Job? {
        // The message counts as present only if its chat is known locally and already holds it
        val chatInternalId = cacheStorage.database.chatsDao().findInternalId(ref.requiredChatId)
        val isPresent = chatInternalId != null &&
            cacheStorage.database.messagesDao().hasMessage(chatInternalId, ref.timestamp)
        return if (!isPresent) {
            // The job runs in GlobalScope, so it outlives the caller unless the returned Job is
            // cancelled.
            GlobalScope.launch {
                load(ref, syncSource)
            }
        } else {
            // Null tells the caller that no load was started.
            null
        }
    }

    suspend fun load(
        ref: ServerMessageRef,
        source: SyncSource,
        chatName: String? = null,
        timeout: Long = TIMEOUT
    ): ServerMessage? = withContext(dispatcher) {
        // use closes the lock even when the request fails or times out.
        syncController.requestSyncLock(false, false, source).use {
            // Past the timeout, withTimeout throws TimeoutCancellationException out of load
            // instead of returning null.
            withTimeout(timeout) {
                val chatId = ref.requiredChatId
                executeRequest(ref)?.also { message ->
                    val chatNameNotNull = chatName ?: message.serverMessageInfo.from.displayName ?: ""
                    val provider = chatScopeHolder.findChatScope(chatId)
                    // The chat is written only when no chat scope exists or its chatInfo is null.
                    if (provider?.chatInfo() == null) {
                        cacheStorage.beginTransaction().use { transaction ->
                            transaction.makeChatExistInFolliwingInsert(chatId, chatNameNotNull)
                            transaction.commit()
                        }
                    }
                    serverMessageHandler.handle(message, shouldNotify = false)
                }
            }
        }
    }

    private suspend fun executeRequest(ref: ServerMessageRef): ServerMessage? {
        val requiredChatId = ref.requiredChatId
        val request = HistoryRequest()
        request.chatId = requiredChatId
        request.minTimestamp = ref.timestamp
        // The reference timestamp is the minimum and the limit is one, so the first returned
        // message is taken as the referenced one.
        request.limit = 1

        return execute(request, syncController.requestExecutor, dispatcher)
            .chats?.firstOrNull()?.let { response ->
                cacheStorage.beginTransaction().use { transaction ->
                    response.threadParentMessage?.let {
                        messageBuilder.build(it)?.also {
                            transaction.saveMessage(it)
                        }
                    }
                    val chatId = response.chatId
                    val chatInfoName = response.chatInfo?.name ?: ""
                    // The returned local id keys the participant count and role updates below.
                    val chatLocalId = transaction.makeChatExistInFolliwingInsert(chatId, chatInfoName)
                    response.chatInfo?.let {
                        transaction.updateParticipantsCount(chatLocalId, it.participantsCount)
                    }
                    response.myRole?.let {
                        transaction.chatRoles.update(chatId, chatLocalId, it)
                    }
                    transaction.commit()
                }

                // Returns null when the response has no chat or no messages, but the chat data
                // above is still committed.
                response.messages?.firstOrNull()?.serverMessage
            }
    }

    companion object {
        /**
         * Ten seconds, in milliseconds.
         */
        private const val TIMEOUT = 10 * 1000L
    }
}
