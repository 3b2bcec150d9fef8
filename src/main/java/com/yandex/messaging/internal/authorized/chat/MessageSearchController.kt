/*
 * Searches the current chat and thread for messages matching a query, stores each hit and returns
 * their timestamps. search builds the parameters, makeRequest turns the callback-based API call
 * into a suspending one, and the results are filtered, built and saved inside one storage
 * transaction. That transaction is committed before the timestamps are returned.
 */
package com.yandex.messaging.internal.authorized.chat

import com.yandex.messaging.MessagingFlags
import com.yandex.messaging.internal.entities.Ranking
import com.yandex.messaging.internal.entities.SearchData
import com.yandex.messaging.internal.entities.SearchParams
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import experiment.ExperimentConfig
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import coroutines.DispatcherProvider
import utils.BitmapUtils
import builder.MessageBuilder
import chats.PersistentChat
import chats.SearchResultCallback
import kotlin.io.use

class MessageSearchController(
    private val apiCalls: AuthorizedApiCalls,
    private val chat: PersistentChat,
    private val chatTimelineController: ChatTimelineController,
    private val storage: MessengerCacheStorage,
    private val experimentConfig: ExperimentConfig,
    private val dispatchers: DispatcherProvider,
    private val messageBuilder: MessageBuilder
) {

    suspend fun search(query: String): LongArray {
        return withContext(dispatchers.cpu) {
            // Ranking comes from the experiment config value for the search ranking flag; the
            // search covers only the "messages" type within this chat's thread.
            val searchParams = SearchParams(
                arrayOf("messages"),
                chat.chatInfo.chatId,
                query,
                chat.threadId,
                Ranking.parse(
                    MessagingFlags.SEARCH_RANKING.key,
                    experimentConfig.getString(MessagingFlags.SEARCH_RANKING)
                )
            )
            val data = makeRequest(searchParams)
            val messages = data.messages?.items

            // A response without a messages section gives an empty array, and no transaction is
            // opened.
            if (messages == null) {
                return@withContext longArrayOf()
            }

            // use closes the transaction even if building or saving throws, and in that case
            // commit is skipped.
            storage.beginTransaction().use { c ->
                val timestamps = messages
                    .asSequence()
                    .filterNotNull()
                    .map { it.serverMessage }
                    .filter { it.clientMessage.plain != null }
                    .map { it to it.clientMessage.plain!! }
                    .filter { it.second.chatId == chat.chatInfo.chatId }
                    .map { (serverMessage, plainMessage) ->
                        val message = messageBuilder.build(serverMessage, plainMessage)
                        // Only non-null items that have a plain message from this chat are saved.
                        // For example, with three items where one is null and one belongs to
                        // another chat, one message is saved and one timestamp is returned.
                        chatTimelineController.saveMessage(c, message)
                        serverMessage.serverMessageInfo.timestamp
                    }
                    .toList()
                c.commit()
                timestamps.toLongArray()
            }
        }
    }

    private suspend fun makeRequest(params: SearchParams): SearchData {
        return withContext(dispatchers.cpu) {
            // Suspends until the continuation passed to SearchResultCallback is resumed.
            suspendCancellableCoroutine<SearchData> { cont ->
                val r = BitmapUtils.toDisposable(apiCalls.search(SearchResultCallback(cont), params, null))
                // Closes the pending request when the coroutine is cancelled.
                cont.invokeOnCancellation {
                    // NonCancellable lets the close still run even though the surrounding job is
                    // already cancelled.
                    launch(NonCancellable) { r?.close() }
                }
            }
        }
    }
}
