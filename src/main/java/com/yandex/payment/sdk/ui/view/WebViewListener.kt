package com.yandex.payment.sdk.ui.view

/** What a [BaseWebView]'s pages do, with their URLs normalized. */
interface WebViewListener {
    fun onPageStarted(url: String)
    fun onPageFinished(url: String)
    fun onReceivedHttpError(url: String, statusCode: Int)
    fun onConsoleMessage(message: String)
}
