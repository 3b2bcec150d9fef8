@file:JvmName("WebViewControllerFactory")

package com.yandex.plus.pay.ui.common.api.web

import android.webkit.WebView
import sslerrors.PlusHomeBridge
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import diagnostics.Diagnostic
import webrequests.CompositeRequestHandler
import webhandlers.DiagnosticRequestHandler
import webhandlers.LoggingRequestHandler

/**
 * Builds the controller for the 3ds page. The caller's callback runs on each finished page, and
 * the page arguments are dropped.
 */
internal fun create3dsWebViewController(
    webView: WebView,
    sslErrorResolver: PlusHomeBridge,
    diagnostic: Diagnostic,
    logger: Logger,
    logTag: LogTag,
    onPageFinished: () -> Unit
): WebViewController {
    // Every request passes through both the diagnostic and the logging handler.
    val requestHandler = CompositeRequestHandler(
        DiagnosticRequestHandler(
            diagnostic
        ),
        LoggingRequestHandler(
            logger,
            logTag,
        ),
    )
    // Cookies, target URL, progress and error callbacks are all null. onLoading only logs the URL.
    return WebViewController(
        webView,
        requestTargetUrl = null,
        requestCookies = null,
        requestHandler = requestHandler,
        onProgress = null,
        onError = null,
        onLoading = { request ->
            logger.log(
                logTag,
                "3ds.Loading: url=${request.url}"
            )
            false
        },
        onPageFinished = { _, _ ->
            onPageFinished()
        },
        paymentFormSslKeeper = sslErrorResolver,
        injectUserInfo = false
    )
}
