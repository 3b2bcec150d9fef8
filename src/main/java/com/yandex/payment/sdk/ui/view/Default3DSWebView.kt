/*
 * Wraps a WebView in a BaseWebView container for 3DS pages and bridges its callbacks to a
 * WebViewListener. Call setWebViewClient before loadUrl, because that call enables JavaScript and
 * hooks page start, page finish, main-frame HTTP error and console error events, all with
 * normalized URLs. SSL errors go to a lazily built ExternalSslErrorHandler. Its callback, an
 * SslResponseHandler, reads this view's debug flag.
 */
package com.yandex.payment.sdk.ui.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import ru.yandex.mobile.gasstations.R

/**
 * Default 3DS Web View.
 */
class Default3DSWebView(
    context: Context
) : BaseWebView(context) {
    /**
     * This is a public field because SslResponseHandler reads it when an SSL decision arrives;
     * setDebug writes it.
     */
    @JvmField
    var debug: Boolean = false
    val webView: WebView
    /**
     * Built only on the first SSL error, from the application context rather than the view's
     * context.
     */
    private val sslErrorHandler: ExternalSslErrorHandler by lazy {
        ExternalSslErrorHandlerImpl(
            context = context.applicationContext.applicationContext,
            policy = SslErrorPolicy(context.applicationContext),
            viewCreator = ViewCreator()
        )
    }

    init {
        id = R.id.paymentsdk_webViewContainer

        webView = WebView(context).apply {
            id = R.id.paymentsdk_webView3ds
        }
        addView(webView)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun setWebViewClient(client: WebViewListener) {
        webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = false
            allowFileAccess = false
        }

        webView.webViewClient = object : WebViewClient() {
            // The platform calls this only from API 23, which the annotation records.
            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                // Only main-frame failures with a response are reported, so errors from
                // sub-resources never reach the listener.
                if (request != null && request.isForMainFrame && errorResponse != null) {
                    client.onReceivedHttpError(
                        url = UrlHelper.normalize(request.url.toString()),
                        statusCode = errorResponse.statusCode
                    )
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                client.onPageFinished(UrlHelper.normalize(url))
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                client.onPageStarted(UrlHelper.normalize(url))
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Neither proceed nor cancel is called here; the SslResponseHandler created in
                // handleSslError resolves the request later.
                handleSslError(handler, error)
            }
        }

        webView.webChromeClient = ConsoleLogChromeClient(client)
    }

    @SuppressLint("JavascriptInterface")
    override fun addJavascriptInterface(obj: Any, interfaceName: String) {
        webView.addJavascriptInterface(obj, interfaceName)
    }

    override fun destroy() {
        webView.destroy()
    }

    override fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    fun handleSslError(handler: SslErrorHandler, error: SslError) {
        // Each error gets its own SslResponseHandler, so a decision applies to the handler of that
        // request only.
        sslErrorHandler.handle(error, SslResponseHandler(handler, this))
    }

    override fun getSettings(): WebViewSettings {
        // Returns a new adapter around the live WebView settings on each call.
        return WebSettingsAdapter(webView.settings)
    }

    override fun setDebug(debug: Boolean) {
        this.debug = debug
    }
}
