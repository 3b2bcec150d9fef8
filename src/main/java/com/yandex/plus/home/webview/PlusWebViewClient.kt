/*
 * Turns WebView callbacks into the SDK's plain callbacks. Page start and finish pass on only the
 * url. Load and HTTP errors are flattened into main-frame flag, url, method, code and description
 * for the error listener. Certificate errors go first to the resolver and reach the listener only
 * when it does not proceed.
 */
package com.yandex.plus.home.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yandex.plus.core.utils.SslErrorResolver

/**
 * The SDK's web view client: reports page starts and ends by url, and load, HTTP and certificate
 * errors to [errorListener]. With [allowAll] every link opens in the web view; otherwise links go to
 * [onLoadRequest] when one is given.
 */
internal class PlusWebViewClient(
    private val errorListener: WebViewErrorListener,
    private val onPageStarted: (String) -> Unit,
    private val onPageFinished: (String) -> Unit,
    private val onLoadRequest: ((String) -> Unit)?,
    onCustomEvent: (String, String, Boolean) -> Unit,
    private val sslErrorResolver: SslErrorResolver,
    private val allowAll: Boolean,
) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // The favicon and view are dropped; only the url is passed on.
        onPageStarted(url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        onPageFinished(url)
    }

    /**
     * Returning false lets the web view load the link itself, and true stops that load. So:
     * allowAll, or no callback, means the web view loads it; otherwise the callback gets the url
     * and the view stays where it is.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val loadRequest = onLoadRequest
        if (allowAll || loadRequest == null) return false
        loadRequest(request.url.toString())
        return true
    }

    /**
     * This is called for the page and for each of its resources. isForMainFrame lets the listener
     * tell a failed page from a failed image.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        errorListener.onReceivedError(
            request.isForMainFrame, request.url.toString(), request.method, error.errorCode, error.description.toString()
        )
    }

    /**
     * Any response with an error status, from the page or a resource, comes here. The status code
     * and reason phrase are passed as the code and description.
     */
    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        errorListener.onReceivedHttpError(
            request.isForMainFrame, request.url.toString(), request.method, errorResponse.statusCode, errorResponse.reasonPhrase
        )
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The resolver decides whether the handler proceeds or cancels.
        val proceeded = sslErrorResolver.resolve(handler, error)
        if (!proceeded) {
            // Main frame is judged by comparing the failing url with the view's current url, so a
            // failing resource on another url counts as not main frame. The method is null because
            // SslError carries no request.
            errorListener.onReceivedSslError(error.url == view.url, error.url, null, error.primaryError, error.toString())
        }
    }
}
