/*
 * Reports whether a deeplink parses to a URI whose scheme is in the allowed set and whose host is
 * index.
 */
package ru.elranor.android.sdk.navigator.utils.deeplink

import android.net.Uri

object TankerDeeplinkHandler {
    private val supportedSchemes by lazy { setOf("yandexgasstations", "yandexnavi", "yandexmaps") }
    private val supportedHosts by lazy { setOf("index") }

    fun isSupportedDeeplink(deeplink: String): Boolean {
        val uri = kotlin.runCatching { Uri.parse(deeplink) }.getOrNull()
        // A failed parse, or a missing scheme or host, gives false.
        return uri != null && supportedSchemes.contains(uri.scheme) && supportedHosts.contains(uri.host)
    }
}
