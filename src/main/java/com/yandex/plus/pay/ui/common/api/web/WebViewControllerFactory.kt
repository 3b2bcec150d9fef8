/*
 * Builds a WebViewController for a 3DS page in the given WebView. Load, SSL and HTTP errors each
 * go to the diagnostic as URL, code and description. Every page start is logged under the given
 * tag with its URL, and each page finish calls the caller's callback. The SSL error resolver and
 * logger are handed straight to the controller.
 */
@file:JvmName("WebViewControllerFactory")

package com.yandex.plus.pay.ui.common.api.web

import android.webkit.WebView
import com.yandex.plus.core.utils.SslErrorResolver as PlusHomeBridge
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.home.webview.WebViewErrorListener
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import diagnostics.Diagnostic

internal fun create3dsWebViewController(
    webView: WebView,
    sslErrorResolver: PlusHomeBridge,
    diagnostic: Diagnostic,
    logger: Logger,
    logTag: LogTag,
    onPageFinished: () -> Unit
): WebViewController {
    // Every failed load of the page goes to the diagnostic.
    val requestHandler = object : WebViewErrorListener {
        // isMainFrame and method are ignored, so errors from subframes are reported just like
        // those of the main page.
        override fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) =
            diagnostic.reportPageError(url, code, description)

        // SSL and HTTP descriptions may be null and are passed on unchanged.
        override fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
            diagnostic.reportPageError(url, code, description)

        override fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) =
            diagnostic.reportPageError(url, code, description)
    }
    // No JS interface. onLoading only logs the URL.
    return WebViewController(
        webView,
        webBridge = requestHandler,
        methodsHandler = {},
        pageStartedHandler = { _, url ->
            logger.log(
                logTag,
                "3ds.Loading: url=$url"
            )
        },
        logger = logger,
        sslErrorResolver = sslErrorResolver,
        pageFinishedHandler = {
            onPageFinished()
        },
    )
}
