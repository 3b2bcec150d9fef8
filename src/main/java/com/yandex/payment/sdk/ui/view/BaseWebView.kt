package com.yandex.payment.sdk.ui.view

import android.content.Context
import android.widget.FrameLayout

/** A view that shows web pages (the 3-D Secure page) and reports what they do to a [WebViewListener]. */
abstract class BaseWebView(context: Context) : FrameLayout(context) {
    abstract fun setWebViewClient(client: WebViewListener)
    abstract fun addJavascriptInterface(obj: Any, interfaceName: String)
    abstract fun destroy()
    abstract fun loadUrl(url: String)
    abstract fun getSettings(): WebViewSettings
    abstract fun setDebug(debug: Boolean)
}
