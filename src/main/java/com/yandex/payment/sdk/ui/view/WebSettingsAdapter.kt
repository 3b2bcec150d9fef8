/*
 * Passes javaScriptEnabled straight through to the wrapped platform WebSettings, both for reads
 * and for writes.
 */
package com.yandex.payment.sdk.ui.view

import android.webkit.WebSettings

/** [WebViewSettings] over a platform WebView's settings. */
class WebSettingsAdapter(private val settings: WebSettings) : WebViewSettings {
    override var javaScriptEnabled: Boolean
        get() = settings.javaScriptEnabled
        set(value) {
            settings.javaScriptEnabled = value
        }
}
