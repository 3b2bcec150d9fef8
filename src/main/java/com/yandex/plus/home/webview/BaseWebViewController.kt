package com.yandex.plus.home.webview

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.webview.jsbridge.JsInterface

/**
 * Sets a web view up for the SDK's pages: JavaScript on, the client from [WebViewClientDelegateHolder]
 * reporting page starts, ends and errors, the page title as the toolbar text (with the back button
 * when the page can go back), and the JS interfaces that [jsInterfaceProvider] adds.
 */
@SuppressLint("SetJavaScriptEnabled")
internal abstract class BaseWebViewController(
    val webView: WebView,
    viewErrorListener: WebViewErrorListener,
    jsInterfaceProvider: BaseWebViewController.() -> Unit,
    onPageStarted: ((webView: WebView) -> Unit)?,
    onPageFinished: ((webView: WebView) -> Unit)?,
    toolbarUpdateCallback: (text: String, enableBackButton: Boolean) -> Unit,
    onError: ((webView: WebView) -> Unit)?,
    sslErrorResolver: SslErrorResolver,
) {

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A failed page (not one of its resources) also reaches onError.
        val errorListener = object : WebViewErrorListener by viewErrorListener {
            override fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) {
                viewErrorListener.onReceivedError(isMainFrame, url, method, code, description)
                if (isMainFrame) onError?.invoke(webView)
            }

            override fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) {
                viewErrorListener.onReceivedSslError(isMainFrame, url, method, code, description)
                if (isMainFrame) onError?.invoke(webView)
            }

            override fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) {
                viewErrorListener.onReceivedHttpError(isMainFrame, url, method, code, description)
                if (isMainFrame) onError?.invoke(webView)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val createClient = WebViewClientDelegateHolder.webViewClientDelegate as (
            WebViewErrorListener, (String) -> Unit, (String) -> Unit, ((String) -> Unit)?,
            (String, String, Boolean) -> Unit, SslErrorResolver, Boolean,
        ) -> WebViewClient
        webView.webViewClient = createClient(
            errorListener,
            { onPageStarted?.invoke(webView) },
            { onPageFinished?.invoke(webView) },
            null,
            { _, _, _ -> },
            sslErrorResolver,
            true,
        )
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                toolbarUpdateCallback(title.orEmpty(), view.canGoBack())
            }
        }
        jsInterfaceProvider()
    }

    /** Adds [jsInterface] to the pages under its name. */
    fun addJsInterface(jsInterface: JsInterface) {
        webView.addJavascriptInterface(jsInterface, jsInterface.name)
    }
}
