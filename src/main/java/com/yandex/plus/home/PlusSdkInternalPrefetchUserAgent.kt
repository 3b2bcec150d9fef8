/*
 * Supplies the prefetch user agent by asking the WebView for its default user agent with the SDK's
 * context. The lookup runs on each invocation.
 */
package com.yandex.plus.home

import android.content.Context
import android.webkit.WebSettings
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger

internal class PlusSdkInternalPrefetchUserAgent(private val sdk: PlusSdkInternal<*>) : () -> String {
    override fun invoke(): String {
        val context: Context = this.sdk.dependencies.context
        // runCatching catches any exception from the WebView lookup, so a missing or broken
        // WebView is logged at info level instead of propagating.
        val defaultUserAgent = runCatching { WebSettings.getDefaultUserAgent(context) }
        val error = defaultUserAgent.exceptionOrNull()
        if (error != null) {
            PlusSdkLogger.info(PlusLogTag.SDK, "getDefaultUserAgent() failed with exception ${error.message}", error)
        }

        // Whenever the lookup fails, the fixed string "Unknown WebView" is returned.
        return defaultUserAgent.getOrNull() ?: "Unknown WebView"
    }
}
