package com.yandex.plus.home.webview.jsbridge

import tokens.TokenSupplier

/** The payment token that the payment widget of a page asks for. */
internal class PaymentTokenProvider(private val tokenSupplier: TokenSupplier<String>) {
    fun getToken(): String? = tokenSupplier.get()
}
