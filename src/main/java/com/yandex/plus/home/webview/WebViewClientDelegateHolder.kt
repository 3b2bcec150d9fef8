/*
 * Holds a replaceable factory for building the WebViewClient. By default it creates a
 * PlusWebViewClient from the given listeners, the SSL error resolver and the allowAll flag.
 */
package com.yandex.plus.home.webview

import android.webkit.WebViewClient
import com.yandex.plus.core.utils.SslErrorResolver
import kotlin.reflect.KFunction

internal object WebViewClientDelegateHolder {

    /**
     * This is a mutable KFunction on a singleton, so any assignment is seen by every later reader.
     * The default takes seven parameters in the order declared below.
     */
    var webViewClientDelegate: KFunction<WebViewClient> = ::getDefaultCustomWebViewClient

    private fun getDefaultCustomWebViewClient(
        errorListener: WebViewErrorListener,
        onPageStarted: Function1<String, Unit>,
        onPageFinished: Function1<String, Unit>,
        onLoadRequest: Function1<String, Unit>?,
        onCustomEvent: Function3<String, String, Boolean, Unit>,
        sslErrorResolver: SslErrorResolver,
        allowAll: Boolean
    ): WebViewClient = PlusWebViewClient(
        errorListener = errorListener,
        onPageStarted = onPageStarted,
        onPageFinished = onPageFinished,
        onLoadRequest = onLoadRequest,
        onCustomEvent = onCustomEvent,
        sslErrorResolver = sslErrorResolver,
        allowAll = allowAll,
    )
}
