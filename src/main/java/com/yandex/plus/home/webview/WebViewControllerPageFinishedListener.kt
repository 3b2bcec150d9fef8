/*
 * Passes a finished URL, along with the controller's web view, to its optional onPageFinished
 * handler.
 */
package com.yandex.plus.home.webview

internal class WebViewControllerPageFinishedListener(
    private val controller: WebViewController
) : Function1<String, Unit> {
    override fun invoke(url: String) {
        controller.onPageFinished?.invoke(controller.webView, url)
    }
}
