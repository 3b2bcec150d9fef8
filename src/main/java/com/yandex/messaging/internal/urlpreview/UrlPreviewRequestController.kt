/*
 * Fetches link previews from the authorized API and remembers successful ones by URL string. A
 * cache hit returns at once. Otherwise the API result is unwrapped with getOrNull, so a failed
 * call yields null and nothing is cached for it.
 */
package com.yandex.messaging.internal.urlpreview

import cache.BoundedCache
import com.yandex.messaging.internal.entities.GetUrlPreviewRequestParam
import com.yandex.messaging.internal.entities.GetUrlPreviewResponse
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.getUrlPreview
import coroutines.DispatcherProvider

class UrlPreviewRequestController(
    private val apiCalls: AuthorizedApiCalls,
    private val dispatchers: DispatcherProvider
) {
    /**
     * Keyed only by the url string, so requests that differ only in other fields of the parameter
     * share one entry.
     */
    private val previewCache = BoundedCache<String, GetUrlPreviewResponse>(1000)

    suspend fun requestUrlPreview(param: GetUrlPreviewRequestParam): GetUrlPreviewResponse? {
        val cached = previewCache.get(param.url)
        if (cached != null) {
            return cached
        }

        // Runs on the handler dispatcher when it is set, otherwise on the caller's context
        return apiCalls.getUrlPreview(param, dispatchers.handler).getOrNull().also {
            // Only non-null results are stored, so a URL whose fetch failed is requested again on
            // the next call.
            if (it != null) {
                previewCache.put(param.url, it)
            }
        }
    }
}
