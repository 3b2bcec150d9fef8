package com.yandex.messaging.paging.chat

import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.entities.MediaMessageListData
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.paging.PagedDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pagingdeps.PagingDependencies

/**
 * A chat's messages of the kinds that [getRequestMessageTypes] names, as pages of items around a message's timestamp
 * (the key of a page's edge), read in the background: older ones next when [reversed] (newest first), newer ones
 * otherwise. Each page goes to its callback on the main thread; a chat that the cache does not keep has none.
 */
abstract class ChatPagedDataSource<T>(
    private val chatId: String,
    private val storage: MessengerCacheStorage,
    authorized: UserComponentHolder,
    pagingDependencies: PagingDependencies,
    protected val reversed: Boolean,
) : PagedDataSource<T> {

    private val scope = CoroutineScope(pagingDependencies.dispatchers.io)

    protected val messagesStorage by lazy { MessagesStorage(authorized, getRequestMessageTypes()) }

    /** The chat as the cache keeps it, or null where it keeps none. */
    fun chatInfo(): ChatInfo? = storage.getChatInfo(chatId)

    /** The items of the [count] messages of [chat] from [from] on, away from [aroundTimestamp]; run off the main thread. */
    abstract fun loadRange(chat: ChatInfo, aroundTimestamp: Long, from: Long, count: Int): List<T>

    abstract fun getRequestMessageTypes(): Array<RequestMessageType>

    override fun loadNext(key: Any, pageSize: Int, callback: PagedDataSource.Callback<T>) =
        load(key as Long, if (reversed) -1 else 1, pageSize, callback)

    override fun loadPrevious(key: Any, pageSize: Int, callback: PagedDataSource.Callback<T>) =
        load(key as Long, if (reversed) 1 else -1, pageSize, callback)

    /** The page one [step] past [key]; a full page may have more beyond it. */
    private fun load(key: Long, step: Int, pageSize: Int, callback: PagedDataSource.Callback<T>) {
        scope.launch {
            val items = chatInfo()?.let { loadRange(it, key, key + step, pageSize) }.orEmpty()
            val more = items.size >= pageSize
            withContext(Dispatchers.Main) { callback.onResult(PagedDataSource.LoadResult(items, more, more)) }
        }
    }

    override fun destroy() = scope.cancel()

    /**
     * Adapts the API callback to two lambdas: a result goes to onSuccess, and every error code
     * goes to onFailure.
     */
    class ResponseCallback(
        private val onSuccess: (MediaMessageListData) -> Unit,
        private val onFailure: (Int) -> Unit,
    ) : AuthorizedApiCalls.ErrorAwareCallback<MediaMessageListData> {
        override fun onResult(response: MediaMessageListData) {
            onSuccess(response)
        }

        override fun onError(code: Int): Boolean {
            onFailure(code)
            return true
        }
    }

}
