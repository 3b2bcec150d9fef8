package com.yandex.plus.home.webview

/** Told of a web view's failed loads: [isMainFrame] is true for the page itself, false for its resources. */
public interface WebViewErrorListener {

    public fun onReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String)

    public fun onReceivedSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?)

    public fun onReceivedHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?)
}
