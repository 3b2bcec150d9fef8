package com.yandex.payment.sdk.ui.view

import android.net.http.SslError

/** Decides what a page with an SSL error does: [Callback.onAccept] goes on, [Callback.onDecision] leaves it to the view. */
interface ExternalSslErrorHandler {
    fun handle(error: SslError, callback: Callback)

    interface Callback {
        fun onDecision()
        fun onAccept()
    }
}
