package webview

import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction

/** Where a link the SDK does not know goes: the page itself, full screen. */
@Suppress("UNUSED_PARAMETER")
fun defaultGoBack(webViewFeature: WebViewFeature, deeplink: String): Deeplink = Deeplink(DeeplinkAction.OpenUrlFullscreen(deeplink))
