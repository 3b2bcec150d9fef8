package com.yandex.plus.home.api.prefetch

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.featureflags.PlusSdkFlags
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stores the home page's first resources in the cache directory ahead of the page, when the
 * prefetch-cache flag is on; a failed load is logged and leaves the cache as it was.
 */
class PrefetchManager(
    private val prefetchApi: PrefetchApi,
    private val getUserAgent: () -> String,
    private val getSdkFlags: () -> PlusSdkFlags,
    private val cacheDirectory: String,
    private val scope: CoroutineScope,
) {
    fun loadPrefetch() {
        if (getSdkFlags().prefetchCacheEnabled.value != true) return
        scope.launch {
            runCatching { prefetchApi.getResources(getUserAgent()) }
                .mapCatching { resources ->
                    val directory = File(cacheDirectory, PREFETCH_DIRECTORY).apply { mkdirs() }
                    resources.forEach { (name, bytes) -> File(directory, name).writeBytes(bytes) }
                }
                .onFailure { PlusSdkLogger.info(PlusLogTag.SDK, "Prefetch failed: ${it.message}", it) }
        }
    }

    private companion object {
        const val PREFETCH_DIRECTORY = "plus_sdk_prefetch"
    }
}
