/*
 * Turns the map SDK's combined search manager into suspend functions that find places by point or
 * URI and fetch address suggestions for a text query. The listener classes turn raw SDK responses
 * into serializable data classes and pass them to a lambda, which resumes a cancellable coroutine.
 * Cancelling the coroutine cancels the search session, or resets the one shared suggest session.
 * Search and suggest errors resume with null or an empty list instead of throwing.
 */
package ru.yandex.mobile.gasstations.services.map

import com.yandex.mapkit.SpannableString
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.search.Response
import com.yandex.mapkit.search.SearchFactory
import com.yandex.mapkit.search.SearchManagerType
import com.yandex.mapkit.search.SearchOptions
import com.yandex.mapkit.search.SearchType
import com.yandex.mapkit.search.Session
import com.yandex.mapkit.search.Snippet
import com.yandex.mapkit.search.SuggestOptions
import com.yandex.mapkit.search.SuggestResponse
import com.yandex.mapkit.search.SuggestSession
import com.yandex.runtime.Error
import java.io.Serializable
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class MapSearch {
    data class MapSearchResult(
        val name: String,
        val point: Point,
        val description: String?,
    ) : Serializable

    data class AddressSuggestion(
        val short: SpannableString,
        val full: SpannableString?,
        val uri: String?,
        private val hint: String?,
    ) : Serializable

    class SearchCallback(
        private val callback: (List<MapSearchResult>) -> Unit
    ) : Session.SearchListener {
        override fun onSearchResponse(response: Response) {
            val collection = response.collection
            // Children with no object, a null or blank name, or no geometry are dropped, and only
            // the first geometry's point is kept; for example, three children where one is named
            // "" give two results.
            val result = collection.children
                .mapNotNull { it.obj }
                .mapNotNull {
                    val name = it.name?.takeIf { n -> n.isNotBlank() } ?: return@mapNotNull null
                    val point = it.geometry.firstOrNull()?.point ?: return@mapNotNull null
                    MapSearchResult(name, point, it.descriptionText)
                }
            callback(result)
        }

        // Search errors invoke the callback with an empty list.
        override fun onSearchError(error: Error) {
            callback(emptyList())
        }
    }

    class SuggestListener(
        private val callback: (List<AddressSuggestion>) -> Unit
    ) : SuggestSession.SuggestListener {
        override fun onResponse(suggest: SuggestResponse) {
            // Items with a null uri are skipped; the subtitle becomes the full text and the
            // distance text becomes the private hint.
            val result = suggest.items
                .asSequence()
                .filter { it.uri != null }
                .map { AddressSuggestion(it.title, it.subtitle, it.uri, it.distance?.text) }
                .toList()
            callback(result)
        }

        override fun onError(error: Error) {
            callback(emptyList())
        }
    }

    private val searchManager = SearchFactory.getInstance().createSearchManager(SearchManagerType.COMBINED)
    /**
     * One suggest session is made per instance and reused by every findSuggests call, so those
     * calls share its state.
     */
    private val suggestSession = searchManager.createSuggestSession()

    companion object {
        // Shared by both search calls: at most 10 results per page, geometry included so results
        // can carry a point, and geographic objects only.
        private val DEFAULT_OPTIONS = SearchOptions().also {
            it.resultPageSize = 10
            it.disableSpellingCorrection = true
            it.geometry = true
            it.searchTypes = SearchType.GEO.value
            it.snippets = Snippet.ROUTE_POINT.value
        }
    }

    /**
     * Resumes with the first usable result, or null when none survive filtering. A search error
     * resumes this with null.
     */
    suspend fun findFirst(point: Point): MapSearchResult? = suspendCancellableCoroutine() { continuation ->
        val session = searchManager.submit(point, null, DEFAULT_OPTIONS, SearchCallback {
            // Only the first converted result is used; the rest of the page is discarded.
            continuation.resume(it.firstOrNull())
        })
        continuation.invokeOnCancellation { session.cancel() }
    }

    suspend fun findSuggests(query: String, boundingBox: BoundingBox): List<AddressSuggestion> = suspendCancellableCoroutine { continuation ->
        suggestSession.suggest(query, boundingBox, SuggestOptions(), SuggestListener {
            continuation.resume(it)
        })
        // The session is shared, so cancellation resets it rather than discarding it.
        continuation.invokeOnCancellation { suggestSession.reset() }
    }

    /**
     * The 15 000 ms limit bounds the wait; a resolve error resumes with null.
     */
    suspend fun resolveFirst(uri: String): MapSearchResult? = withTimeout(15_000) {
        // When the limit passes, this inner coroutine is cancelled, which cancels the session, and
        // withTimeout throws TimeoutCancellationException to the caller.
        suspendCancellableCoroutine() { continuation ->
            val session = searchManager.resolveURI(uri, DEFAULT_OPTIONS, SearchCallback {
                continuation.resume(it.firstOrNull())
            })
            continuation.invokeOnCancellation { session.cancel() }
        }
    }
}
