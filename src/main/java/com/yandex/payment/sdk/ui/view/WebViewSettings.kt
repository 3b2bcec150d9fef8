package com.yandex.payment.sdk.ui.view

/** The settings of a [BaseWebView]'s pages. */
interface WebViewSettings {
    var javaScriptEnabled: Boolean
}
