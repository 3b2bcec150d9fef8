package com.yandex.payment.sdk.ui.view

import android.content.Context
import android.net.http.SslError

/** Goes on despite an SSL error where the policy trusts the build; otherwise the view decides. */
class ExternalSslErrorHandlerImpl(
    private val context: Context,
    private val policy: SslErrorPolicy,
    private val viewCreator: ViewCreator,
) : ExternalSslErrorHandler {
    override fun handle(error: SslError, callback: ExternalSslErrorHandler.Callback) {
        if (policy.trustsBuild) callback.onAccept() else callback.onDecision()
    }
}
