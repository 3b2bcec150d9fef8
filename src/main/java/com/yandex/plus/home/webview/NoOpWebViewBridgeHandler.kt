/*
 * Bridge handler that ignores whatever bridge it receives.
 */
package com.yandex.plus.home.webview

internal object NoOpWebViewBridgeHandler : Function1<WebViewController.WebViewBridge, Unit> {
    override fun invoke(bridge: WebViewController.WebViewBridge) = Unit
}
