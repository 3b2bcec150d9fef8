/*
 * Authorizes a URL on the IO dispatcher. The last dot-separated label of the host is taken as the
 * top-level domain and passed to UrlAuthorizer with the URL and the local uid. A missing host or
 * an authorizer exception returns the input unchanged, so every path that does not propagate
 * cancellation gives the caller a usable URL.
 */
package com.yandex.plus.home.webview.authorization

import android.net.Uri
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

/**
 * Adds authorization materials to url.
 */
internal class CreateAuthorizedUrlUseCase(
    private val ioDispatcher: CoroutineDispatcher,
    private val urlAuthorizer: UrlAuthorizer,
) {

    suspend operator fun invoke(url: String, localUid: Long): String = withContext(ioDispatcher) {
        val host = Uri.parse(url).host
        if (host.isNullOrEmpty()) {
            PlusSdkLogger.warn(PlusLogTag.SDK, "Can't examine host for return url $url")
            return@withContext url
        }
        val domains = host.split('.')
        if (domains.isEmpty()) {
            PlusSdkLogger.warn(PlusLogTag.SDK, "Can't examine tld for return url $url")
            return@withContext url
        }

        // For host shop.example.com the split gives [shop, example, com], so tld is com; a
        // single-label host such as localhost is its own tld.
        val tld = domains[domains.size - 1]

        // A timeout counts as a failure; any other cancellation is rethrown
        val resultedUrl = try {
            urlAuthorizer.authorizeUrl(url, tld, localUid)
        } catch (e: TimeoutCancellationException) {
            url
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            url
        }

        PlusSdkLogger.debug(PlusLogTag.SDK, "Resulted authorizedUrl=$resultedUrl")

        // A null result from the authorizer also falls back to the original url.
        resultedUrl ?: url
    }
}
