/*
 * Reports badge-loading network failures to the diagnostic tracker and returns whether the cause
 * was handled: SSL errors become an Error.Badge.Loading.SSL event with meta, other IO errors a
 * network error, anything else returns false.
 */
package com.yandex.plus.home.badge

import com.google.android.play.core.assetpacks.v0_2
import unnamed.EvgenMeta
import java.io.IOException
import java.util.LinkedHashMap
import javax.net.ssl.SSLException

internal class NetworkErrorCauseHandler(
    private val diagnostic: BadgeEvgenDiagnostic,
) : (Throwable) -> Boolean {
    override fun invoke(cause: Throwable): Boolean {
        val cleanMessage = v0_2.Z(cause.message)
        // SSLException is a subclass of IOException, so its branch must stay first.
        return when (cause) {
            is SSLException -> {
                val tracker = diagnostic.tracker
                val params = LinkedHashMap<String, Any>()
                params["code"] = "no_value"
                params["message"] = cleanMessage
                EvgenMeta.putMeta(tracker, 1, params, "_meta")
                tracker.trackEvent("Error.Badge.Loading.SSL", params)
                true
            }
            is IOException -> {
                diagnostic.tracker.trackNetworkError(cleanMessage)
                true
            }
            else -> false
        }
    }
}
