package com.yandex.plus.home.webview.authorization

/** The host's way to add its user's authorization to a link; null when it cannot. */
internal fun interface UrlAuthorizer {
    suspend fun authorizeUrl(url: String, tld: String, uid: Long): String?
}
