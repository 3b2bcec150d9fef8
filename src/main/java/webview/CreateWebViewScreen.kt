package webview

import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.webview.api.WebViewCloseCallback
import com.yandex.bank.feature.webview.api.WebViewScreenParams
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction

/** The page [url] opened over the SDK (in the browser, as this host has no web view screen). */
@Suppress("UNUSED_PARAMETER")
fun WebViewFeature.createWebViewScreen(url: String, closeCallback: WebViewCloseCallback, auth: WebViewScreenParams.Auth) =
    Deeplink(DeeplinkAction.OpenUrlFullscreen(url))
