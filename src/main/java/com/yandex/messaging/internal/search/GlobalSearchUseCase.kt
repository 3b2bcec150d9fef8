/*
 * Turns one observable session into a cold flow: each collection subscribes anew, each answer or
 * failure becomes a Result, and cancelling the collector closes the session.
 */
package com.yandex.messaging.internal.search

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import searchresults.SearchResults

/** The server's search for a request's query: the chats, then the people, that it finds, or its failure. */
class GlobalSearchUseCase(private val observable: GlobalSearchObservable) {

    sealed class Result {
        class Found(val cursor: SearchCursor) : Result()

        object Failed : Result()

        fun valueOrNull(): SearchCursor? = (this as? Found)?.cursor
    }

    fun search(request: GlobalSearchRequest): Flow<Result> = callbackFlow {
        val session = observable.subscribe(request.params.query, object : GlobalSearchObservable.Listener {
            override fun onSearchResults(results: SearchResults) {
                // Chats come first: two chats and three contacts give a five-row cursor with the
                // chats at rows 0 and 1.
                trySend(Result.Found(SharingCursor(results.chats + results.contacts)))
            }

            override fun onError() {
                trySend(Result.Failed)
            }
        }, request.tracer)
        awaitClose { session.close() }
    }
}
