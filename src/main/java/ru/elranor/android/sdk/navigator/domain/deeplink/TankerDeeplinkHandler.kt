/*
 * Accepts a deeplink only when its parsed scheme and host are both in fixed sets.
 */
package ru.elranor.android.sdk.navigator.domain.deeplink

import android.net.Uri

object TankerDeeplinkHandler {

    private val supportedSchemes by lazy {
        setOf(
            "yandexgasstations",
            "yandexnavi",
            "yandexmaps",
        )
    }

    private val supportedHosts by lazy {
        setOf(
            "index",
        )
    }

    fun isSupportedDeeplink(deeplink: String): Boolean {
        val uri = runCatching { Uri.parse(deeplink) }.getOrNull()
        return uri != null && supportedSchemes.contains(uri.scheme) && supportedHosts.contains(uri.host)
    }
}
