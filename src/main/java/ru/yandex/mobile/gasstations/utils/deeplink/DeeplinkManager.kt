package ru.yandex.mobile.gasstations.utils.deeplink

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach

class DeeplinkManager {
    private val handledUris: HashSet<String> = HashSet<String>()

    /** The links already handled; a link removed from here is handled again when it comes back. */
    val deeplinks: MutableSet<String> get() = handledUris
    /**
     * DROP_OLDEST keeps tryEmit from failing; a new collector sees at most the last 3 URIs.
     */
    private val uriEvents =
        MutableSharedFlow<String>(
            replay = 3,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    /**
     * handledUris is shared by every collector, so each URI is delivered once in all.
     */
    val deeplinkFlow get() = uriEvents
        .filter { uri -> !handledUris.contains(uri) }
        .onEach { uri -> handledUris.add(uri) }

    /** The links received and not yet handed to a collector. */
    fun pendingLinks(): List<String> = uriEvents.replayCache.filterNot(handledUris::contains)

    fun handleDeeplink(uri: String) {
        if (!handledUris.contains(uri)) {
            uriEvents.tryEmit(uri)
        }
    }
}
