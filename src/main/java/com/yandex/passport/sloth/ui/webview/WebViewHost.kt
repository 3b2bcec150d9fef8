package com.yandex.passport.sloth.ui.webview

import android.view.View
import android.webkit.WebView

/** Who shows a session's web view, with a progress in its place while the page loads. */
interface WebViewHost {
    val webView: WebView
    fun showProgress(cancelButtonListener: View.OnClickListener)
    fun showWebView()
}
