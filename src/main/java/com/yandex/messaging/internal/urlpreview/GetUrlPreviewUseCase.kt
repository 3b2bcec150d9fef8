/*
 * Produces a link preview for message text or for an explicit URL. run rejects empty input and
 * checks an in-memory cache keyed by the whole params. On a miss it switches to the handler
 * dispatcher to pick one URL and asks the user component's preview controller for it. Answers
 * other than noResponse are cached only when params.useCache is set.
 */
package com.yandex.messaging.internal.urlpreview

import android.util.Patterns
import cache.BoundedCache
import com.yandex.messaging.domain.SuspendUseCase
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.internal.entities.GetUrlPreviewRequestParam
import com.yandex.messaging.internal.entities.GetUrlPreviewResponse
import coroutines.DispatcherProvider
import java.util.Locale
import kotlinx.coroutines.withContext
import links.LinkParser
import preview.UrlPreviewParams

class GetUrlPreviewUseCase(
    private val dispatchers: DispatcherProvider,
    private val userScopeBridge: UserComponentHolder
) : SuspendUseCase<UrlPreviewParams, GetUrlPreviewResponse>(dispatchers.executionContext) {

    private val handlerContext = dispatchers.handler
    /**
     * Bounded cache created with a limit of 1000. Lookups ignore useCache; only writes check it.
     */
    private val previewCache: BoundedCache<UrlPreviewParams, GetUrlPreviewResponse> = BoundedCache(1000)

    override suspend fun run(params: UrlPreviewParams): GetUrlPreviewResponse {
        // Input counts as present when the text is non-empty or the url is non-null and non-empty.
        // For example, text "" with a null url returns noResponse without touching the cache.
        val hasUrl = params.text.isNotEmpty() || params.url?.isNotEmpty() == true
        if (!hasUrl) {
            return GetUrlPreviewResponse.noResponse
        }

        val cached = previewCache.get(params)
        if (cached != null) {
            return cached
        }

        val response = withContext(handlerContext) {
            getUrlPreviewInternal(params)
        }

        if (params.useCache && response != GetUrlPreviewResponse.noResponse) {
            previewCache.put(params, response)
        }

        return response
    }

    private suspend fun getUrlPreviewInternal(params: UrlPreviewParams): GetUrlPreviewResponse {
        // A non-null url is used as-is, and the text is not scanned at all.
        val candidateUrl: String? = if (params.url != null) {
            params.url
        } else {
            val messageText = params.text
            dispatchers.checkThread()

            val foundUrls = LinkParser().run {
                buffer = IntArray(messageText.length)
                parse(messageText)
                urls
            }

            // Only the first URL the parser queued is used; poll gives null when the queue is
            // empty, which leads to the fallback scan.
            val nextFoundUrl = foundUrls.poll()
            if (nextFoundUrl != null) {
                nextFoundUrl
            } else {
                // The parser found nothing, so look for a web address among the words of the text
                val finalWebUrlPattern = Patterns.WEB_URL
                // Splits on runs of whitespace and parentheses, so "(see example.com)" yields "",
                // "see", "example.com" and "".
                val textParts = messageText.split("[\\s()]+".toRegex())

                var foundUrl: String? = null
                for (part in textParts) {
                    // Each part is matched in lowercase against the whole pattern, but the part is
                    // returned with its original casing. The first match ends the scan.
                    if (finalWebUrlPattern.matcher(part.lowercase(Locale.getDefault())).matches()) {
                        foundUrl = part
                        break
                    }
                }
                foundUrl
            }
        }

        return if (candidateUrl != null) {
            val requestParam = GetUrlPreviewRequestParam(candidateUrl, "full")
            val response = userScopeBridge.awaitUserComponent().urlPreviewRequestController().requestUrlPreview(requestParam)
            // A null result from the controller becomes noResponse, which run then leaves out of
            // its cache.
            response ?: GetUrlPreviewResponse.noResponse
        } else {
            GetUrlPreviewResponse.noResponse
        }
    }
}
