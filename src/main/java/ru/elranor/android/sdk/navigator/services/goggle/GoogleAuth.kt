package ru.elranor.android.sdk.navigator.services.goggle

import android.content.Context

/**
 * Keeps the SDK's Google Pay session: update builds it when the device offers Google Pay (which
 * runs the readiness check), stop ends a payment that is still in progress.
 */
class GoogleAuth(private val context: Context) {

    @Volatile
    var googlePay: GooglePay? = null
        private set

    fun update(force: Boolean) {
        if (force || googlePay == null) googlePay = GooglePay.createIfAvailable(context)
    }

    fun isRunning(): Boolean = googlePay?.isProcessing == true

    fun stop() {
        googlePay?.let {
            it.isProcessing = false
            it.onCanceled()
        }
    }
}
