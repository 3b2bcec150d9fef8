/*
 * Reports page-load progress of a WebView through the settable `state` callback. A page start
 * emits Navigation and then Loading. An error on the started page's own URL emits Error and sets
 * `hasError`, and the following finish emits Loaded only if no such error was seen. Resource loads
 * and URL-override decisions go to the other two lambdas, and `pageUrl` ties errors to the page
 * that onPageStarted last recorded.
 */
package ru.elranor.android.sdk.navigator.view.widgets.webview.client

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewState

/**
 * Webview client provides to track state [WebViewState] loaded html-page
 * */
internal class TankerDefaultWebViewClient : WebViewClient() {

    private var hasError: Boolean = false
    private var pageUrl: String? = null

    /**
     * The default returns false, so the WebView loads every URL itself; returning true stops that
     * load.
     */
    var loadUrlInterceptor: (String) -> Boolean = { false }
    var loadResource: (String) -> Unit = {}
    var state: (state: WebViewState) -> Unit = {}

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (hasError.not()) {
            state(WebViewState.Loaded)
        }
        // Clearing the flag here makes each page start clean: an errored page gets no Loaded, but
        // the next page that finishes does.
        hasError = false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        pageUrl = url
        // Each page the view goes to is told first, then its loading.
        state(WebViewState.Navigation(url))
        state(WebViewState.Loading(url))
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        // Subresource failures are ignored because only an exact string match with the started URL
        // counts; errors whose code equals ERROR_ERROR_CANCELED are skipped too.
        if (request.url.toString() == pageUrl && error.errorCode != ERROR_ERROR_CANCELED) {
            state(WebViewState.Error(error))
            hasError = true
        }
    }

    override fun onLoadResource(view: WebView, url: String) {
        loadResource.invoke(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return loadUrlInterceptor(request.url.toString())
    }

    companion object {
        private const val ERROR_ERROR_CANCELED = -1
    }

}
