/*
 * Holds a fixed, lazily built list of two forbidden host names.
 */
package com.yandex.plus.home.webview.security

internal object DefaultForbiddenHostsProvider {
    val forbiddenHosts: List<String> by lazy {
        listOf("portal.example", "www.portal.example")
    }
}
