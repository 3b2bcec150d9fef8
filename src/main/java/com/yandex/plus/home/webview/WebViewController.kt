package com.yandex.plus.home.webview

import android.webkit.WebView
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.utils.SslErrorResolver

/**
 * A pay screen's page in [webView]: [webBridge] hears its failed loads, [methodsHandler] adds the JS interfaces
 * that the page calls, [pageStartedHandler] hears each page start with its address and [pageFinishedHandler] each
 * finished page. The page pauses and
 * resumes with its screen.
 */
internal class WebViewController(
    webView: WebView,
    webBridge: WebViewErrorListener,
    methodsHandler: BaseWebViewController.() -> Unit,
    pageStartedHandler: (webView: WebView, url: String?) -> Unit,
    private val logger: Logger,
    sslErrorResolver: SslErrorResolver,
    pageFinishedHandler: ((webView: WebView) -> Unit)? = null,
) : BaseWebViewController(
    webView = webView,
    viewErrorListener = webBridge,
    jsInterfaceProvider = methodsHandler,
    onPageStarted = { pageStartedHandler(it, it.url) },
    onPageFinished = pageFinishedHandler,
    toolbarUpdateCallback = { _, _ -> },
    onError = null,
    sslErrorResolver = sslErrorResolver,
) {

    fun loadUrl(url: String, headers: Map<String, String>) {
        logger.debug(PlusLogTag.UI, "loadUrl($url)")
        webView.loadUrl(url, headers)
    }

    fun onPause() = webView.onPause()

    fun onResume() = webView.onResume()
}
