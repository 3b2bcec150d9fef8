/*
 * Pages one chat's media messages around a pivot message id, fetching each page from the server,
 * saving it into the cache and reading it back through dataReader. A load starts in loadRange,
 * which launches getItems in this source's IO scope. getItems fetches through the user's API
 * calls, stores this chat's messages in one transaction, queries those rows back by id and lets
 * dataReader turn them into items. Any failure reaches the callback as onError, and destroy
 * cancels loads still in flight.
 */
package com.yandex.messaging.paging.chat

import bh0.MessageBuilder
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.entities.GetMediaMessagesParams
import com.yandex.messaging.internal.entities.MediaMessageListData
import com.yandex.messaging.internal.entities.Message
import com.yandex.messaging.internal.net.ApiResponse
import com.yandex.messaging.internal.net.NetworkException
import com.yandex.messaging.internal.net.getMediaMessagesWithInfiniteRetries
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.suspend.extensions.userComponentFlow
import com.yandex.messaging.paging.PagedDataSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import nh0.Keyed
import nh0.MediaDataReader
import coroutines.DispatcherProvider
import com.yandex.messaging.internal.storage.ChatKey
import com.yandex.messaging.internal.storage.MessageCursor
import pm.ErrorLogger

class MediaDataSource<Item : Keyed>(
    private val chatId: String,
    private val filterKey: String?,
    private val database: AppDatabase2,
    private val cacheStorage: MessengerCacheStorage,
    private val userScopeBridge: AuthorizedComponent,
    dispatchers: DispatcherProvider,
    private val messageTypes: Array<RequestMessageType>?,
    val dataReader: MediaDataReader<Item>,
    private val messageBuilder: MessageBuilder,
) : PagedDataSource<Item> {

    /**
     * Owned by this source and cancelled in destroy; the callbacks run on this IO dispatcher, not
     * the main thread.
     */
    private val scope = CoroutineScope(dispatchers.io)
    /**
     * Read on first use, inside a load on the IO thread. A missing chat view throws there, and
     * loadRange reports that exception through onError.
     */
    val chatInfo = lazy { requireNotNull(database.chatViews().getChatView(chatId)).toChatInfo() }

    override fun destroy() {
        scope.coroutineContext.cancel()
    }

    /**
     * The load methods cast keys to Long, so items must return Long keys.
     */
    override fun getKey(item: Item): Any? {
        return item.getKey()
    }

    override fun loadInitial(callback: PagedDataSource.Callback<Item>) {
        // Long.MAX_VALUE with 12 previous and none next asks for the 12 messages before the
        // largest possible pivot.
        val pivot = Long.MAX_VALUE
        val prev = 12
        val next = 0
        loadRange(pivot, prev, next, callback)
    }

    override fun loadNext(key: Any, pageSize: Int, callback: PagedDataSource.Callback<Item>) {
        // Steps one past the edge item so it is not fetched again; for example, key 500 gives
        // pivot 501 with pageSize messages after it.
        val pivot = key as Long + 1
        val prev = 0
        val next = pageSize
        loadRange(pivot, prev, next, callback)
    }

    override fun loadPrevious(key: Any, pageSize: Int, callback: PagedDataSource.Callback<Item>) {
        // For example, key 500 gives pivot 499 with pageSize messages before it.
        val pivot = key as Long - 1
        val prev = pageSize
        val next = 0
        loadRange(pivot, prev, next, callback)
    }

    private suspend fun fetch(pivot: Long, prev: Int, next: Int): MediaMessageListData {
        val params = GetMediaMessagesParams(
            chatId,
            pivot,
            prev,
            next,
            messageTypes,
            filterKey
        )
        // Suspends until the user component flow emits its first component.
        val authorizedApiCalls = userScopeBridge.userComponentFlow().first().authorizedApiCalls()
        val response = authorizedApiCalls.getMediaMessagesWithInfiniteRetries(params)
        return when (response) {
            is ApiResponse.Error -> throw NetworkException(response.error.code)
            is ApiResponse.Success -> response.data
        }
    }

    private fun getMessageIds(messages: List<Message>): List<Long> {
        return messages.map { it.id }
    }

    private suspend fun getItems(pivot: Long, prev: Int, next: Int): PagedDataSource.LoadResult<Item> {
        // Does database work and blocking reads, so it must not run on the main thread.
        ErrorLogger.assertNotMainThread()
        // A closed chat yields an empty page without any request.
        if (chatInfo.value.isClosed) {
            return PagedDataSource.LoadResult.empty()
        }
        val data = fetch(pivot, prev = prev, next = next)

        // A null result from the builder counts as empty, and messages of other chats are dropped.
        val messages = messageBuilder.buildMessages(data.messages.toTypedArray())?.filter { it.chatId == chatId }
        if (messages.isNullOrEmpty() || !dataReader.accepts(data)) {
            return PagedDataSource.LoadResult.empty()
        }

        androidx.camera.core.d_2.m()
        // The transaction is committed before the query below, so that query finds these messages;
        // use closes the transaction even if saving throws.
        cacheStorage.beginTransaction().use {transaction ->
            val chatKey = ChatKey.of(chatInfo.value)
            messages.forEach { message ->
                transaction.saveMessage(chatKey, message, true)
            }
            transaction.commit()
        }

        val messageIds = getMessageIds(messages = messages)
        androidx.camera.core.d_2.m()
        val numericChatId = chatInfo.value.id
        val version = cacheStorage.database.versions().getVersion(numericChatId)
        val messagesDao = cacheStorage.database.messages()
        val moshi = cacheStorage.moshi.get()
        // Rows are read back by the fetched ids, and the chat's version goes to MessageCursor
        // along with them.
        val cursor = messagesDao.queryMessages(numericChatId, messageIds)
        val items = MessageCursor(cursor, moshi, version).use {
            dataReader.read(it, data)
        }

        if (items.isEmpty()) {
            // No readable items in this page: step past the fetched messages and try again.
            val nextPivot = when {
                // For example, if a backward fetch returns only unreadable messages whose first id
                // is 40 and the server reports more before them, the fetch is retried from pivot
                // 39. This repeats until some items are read or the server reports no more
                // messages in that direction.
                prev > 0 && data.info.hasPrev -> messageIds.firstOrNull()?.minus(1)
                next > 0 && data.info.hasNext -> messageIds.lastOrNull()?.plus(1)
                else -> null
            }
            return if (nextPivot != null) {
                getItems(nextPivot, prev, next)
            } else {
                PagedDataSource.LoadResult.empty()
            }
        }
        // Passes the server's hasNext and hasPrev flags in that order.
        return PagedDataSource.LoadResult(
            items, data.info.hasNext, data.info.hasPrev
        )
    }


    private fun loadRange(pivot: Long, prev: Int, next: Int, callback: PagedDataSource.Callback<Item>) {
        scope.launch {
            try {
                val result = getItems(pivot, prev, next)
                callback.onResult(result)
            } catch (e: NetworkException) {
                callback.onError()
            } catch (e: CancellationException) {
                // Rethrown so that cancelling through destroy ends the coroutine without calling
                // the callback.
                throw e
            } catch (e: Exception) {
                callback.onError()
            }
        }
    }

}
