package com.yandex.payment.sdk.ui.view

import android.webkit.SslErrorHandler

/**
 * Turns the external handler's decision into proceed or cancel on the WebView's SSL handler.
 */
class SslResponseHandler(
    private val handler: SslErrorHandler,
    private val view: Default3DSWebView
) : ExternalSslErrorHandler.Callback {

    // Proceeds despite the SSL error only in debug mode.
    override fun onDecision() {
        if (view.debug) {
            handler.proceed()
        } else {
            handler.cancel()
        }
    }

    /**
     * Proceeds whatever the debug flag is.
     */
    override fun onAccept() {
        handler.proceed()
    }
}
