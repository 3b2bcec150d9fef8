/*
 * Loads map pin bitmaps for station points through one shared background pipeline. load builds a
 * request from the pin icon, theme and screen density, then either returns a cached bitmap or
 * subscribes to resultFlow and queues the request into requestFlow. The init pipeline resolves the
 * URL, fetches the bitmap with Glide on a cached thread pool, caches it, clears the pending mark
 * and broadcasts the request–bitmap pair to every subscriber, each of which keeps only its own
 * request.
 */
package ru.yandex.mobile.gasstations.view.map

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onSubscription
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.utils.extensions.catchErrors
import ru.yandex.mobile.gasstations.data.map.MapPinImageUrlManager

class MapPinImageLoader(
    scope: CoroutineScope,
    private val context: Context,
    private val mapPinImageUrlManager: MapPinImageUrlManager
) {
    private val dispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()
    /**
     * A key mapped to null means the URL lookup succeeded but the bitmap failed; the pipeline
     * checks keys, so such requests return null without another fetch.
     */
    private val bitmapCache = Collections.synchronizedMap(LinkedHashMap<MapPinImageUrlManager.Request, Bitmap?>())
    /**
     * Requests already queued, so several callers asking for the same pin share one lookup.
     */
    private val pendingRequests = Collections.newSetFromMap(ConcurrentHashMap<MapPinImageUrlManager.Request, Boolean>())
    private val requestFlow = MutableSharedFlow<MapPinImageUrlManager.Request>(
        extraBufferCapacity = 1024,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Has no replay, so a subscriber only sees results emitted after it subscribed.
     */
    private val resultFlow = MutableSharedFlow<Pair<MapPinImageUrlManager.Request, Bitmap?>>(
        extraBufferCapacity = 1024,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    init {
        requestFlow
            .buffer(Int.MAX_VALUE)
            .flatMapMerge { request ->
                if (request in bitmapCache) {
                    flowOf(bitmapCache[request])
                } else {
                    mapPinImageUrlManager.getPinImageUrl(request)
                        .map { result ->
                            val bitmap = result.getOrNull()?.let { url -> loadBitmap(url) }
                            // A successful URL lookup is cached even if the bitmap itself failed to load
                            result.onSuccess { bitmapCache[request] = bitmap }
                            bitmap
                        }
                }.onEach { bitmap ->
                    pendingRequests.remove(request)
                    // tryEmit never suspends; past 1024 buffered results, the oldest are dropped.
                    resultFlow.tryEmit(request to bitmap)
                }
            }
            .flowOn(dispatcher)
            .catchErrors()
            .launchIn(scope)
    }

    /**
     * Blocks its thread until Glide finishes, which is why the pipeline runs on the dedicated
     * dispatcher; any exception yields null.
     */
    private fun loadBitmap(url: String): Bitmap? = runCatching {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .submit()
            .get()
    }.getOrNull()

    fun load(point: StationPoint, size: MapPinImageUrlManager.Request.Size): Flow<Bitmap?> {
        val request = point.pin?.icon?.let {
            MapPinImageUrlManager.Request(
                id = it,
                size = size,
                theme = when {
                    TankerSdk.isDarkTheme -> MapPinImageUrlManager.Request.Theme.Dark
                    else -> MapPinImageUrlManager.Request.Theme.Light
                },
                scale = when {
                    // Example: density 1.5 passes this check and maps to X2, while 3.0 falls
                    // through to X3.
                    context.resources.displayMetrics.density <= 1F -> MapPinImageUrlManager.Request.Scale.X1
                    context.resources.displayMetrics.density <= 2F -> MapPinImageUrlManager.Request.Scale.X2
                    else -> MapPinImageUrlManager.Request.Scale.X3
                }
            )
        }

        return if (request != null) {
            bitmapCache[request]?.let { flowOf(it) } ?: run {
                // Queuing inside onSubscription registers this subscriber first, so the result
                // cannot be emitted before it listens.
                resultFlow.onSubscription {
                    // If the request is already pending, this subscriber just waits for that
                    // shared result.
                    if (request !in pendingRequests) {
                        pendingRequests.add(request)
                        requestFlow.tryEmit(request)
                    }
                }.filter { it.first == request }.map { it.second }
            }
        } else {
            // A point without a pin icon gets a single null.
            flowOf(null)
        }
    }
}
