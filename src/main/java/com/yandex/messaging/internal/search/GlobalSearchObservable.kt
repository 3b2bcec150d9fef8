/*
 * Waits for the signed-in user through the holder, then starts one search with that user's API
 * calls; the answer is mapped to chat and user items and posted to the main thread. A local closed
 * flag, set by the returned session, drops results that were posted before the close but run after
 * it, and the session also stops the user subscription and cancels the call.
 */
package com.yandex.messaging.internal.search

import android.os.Handler
import android.os.Looper
import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.entities.SearchData
import com.yandex.messaging.internal.entities.SearchParams
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import java.io.Closeable
import searchresults.SearchResults
import searchui.SearchTracer

/**
 * Searches the server for a query as the signed-in user: the chats and the people whose names
 * hold it, told to the listener on the main thread until the session is closed.
 */
class GlobalSearchObservable(private val userComponentHolder: UserComponentHolder) {

    interface Listener {
        fun onSearchResults(results: SearchResults)

        fun onError()
    }

    fun subscribe(query: String, listener: Listener, tracer: SearchTracer?): AuthorizedComponent.SearchSession {
        val mainHandler = Handler(Looper.getMainLooper())
        var closed = false
        var call: Cancelable? = null
        var subscription: Closeable? = null
        subscription = userComponentHolder.subscribe { user ->
            subscription?.close()
            // At most one search per session: a further user report after the call has started is
            // ignored.
            if (call != null) return@subscribe
            call = user.authorizedApiCalls().search(object : AuthorizedApiCalls.ErrorAwareCallback<SearchData> {
                override fun onResult(result: SearchData) {
                    // A missing name falls back to the id, so a chat with no name is shown by its
                    // chatId.
                    val chats = result.chats.map { GlobalSearchItem.ChatItem(it.chatId, it.name ?: it.chatId) }
                    val users = result.users.map { GlobalSearchItem.UserItem(it.userId, it.displayName ?: it.userId) }
                    // The message list is always empty in these results.
                    mainHandler.post { if (!closed) listener.onSearchResults(SearchResults(chats, users, emptyList(), tracer)) }
                }

                override fun onError(error: Int): Boolean {
                    mainHandler.post { if (!closed) listener.onError() }
                    return false
                }
            }, SearchParams(query, LIMIT), tracer)
        }
        return AuthorizedComponent.SearchSession {
            closed = true
            subscription?.close()
            call?.cancel()
        }
    }

    private companion object {
        const val LIMIT = 20
    }
}
