package com.yandex.plus.home.webview.bridge

import android.webkit.JavascriptInterface
import com.yandex.plus.home.webview.jsbridge.JsInterface
import com.yandex.plus.home.webview.jsbridge.PaymentTokenProvider

/** Lets the payment widget of a page read the payment token; null when there is none. */
internal class PlusPaymentWidgetJSInterface(private val paymentTokenProvider: PaymentTokenProvider) : JsInterface {

    override val name: String = "__plusSDKPaymentWidget"

    @JavascriptInterface
    fun getToken(): String? = paymentTokenProvider.getToken()
}
