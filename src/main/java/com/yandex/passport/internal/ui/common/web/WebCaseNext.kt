/*
 * Contract for a web step that tracks its URLs and load state, takes page and error callbacks, and
 * publishes its result as a StateFlow.
 */
package com.yandex.passport.internal.ui.common.web

import kotlinx.coroutines.flow.StateFlow

internal interface WebCaseNext<D : Any> {
    val url: String?
    val originalUrl: String?
    val isLoaded: Boolean
    val resultFlow: StateFlow<D?>

    fun loadUrl(url: String?)
    fun onPageStarted(url: String?)
    fun onError(error: Error)
    fun setLastUrl(url: String?)
    fun shouldOverrideUrl(url: String?): Boolean
    fun reload()

    enum class Error {
        SSL,
        NETWORK,
        UNKNOWN,
    }
}
