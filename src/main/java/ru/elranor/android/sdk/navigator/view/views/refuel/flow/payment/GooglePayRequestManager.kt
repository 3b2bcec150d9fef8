/*
 * Starts a Google Pay request for a price. Each lifecycle emission either launches payment or
 * reports a failure, and callers read failures from a shared result flow.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment

import android.app.Activity
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.services.goggle.GooglePay
import ru.elranor.android.sdk.navigator.utils.payment.PaymentException

class GooglePayRequestManager(private val googlePay: GooglePay?) {
    /**
     * Emissions with no active collector are lost. With a slow collector, one result waits in the
     * buffer and newer ones are dropped without suspending.
     */
    val paymentResults =
        MutableSharedFlow<Result<Unit>>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_LATEST
        )
    /**
     * Must be non-null whenever a ready lifecycle emission arrives.
     */
    var activity: Activity? = null

    suspend fun requestPayment(totalPrice: Double, response: GooglePayResponse) {
        val lifecycle = googlePay?.lifecycle
        if (googlePay != null && lifecycle != null) {
            // Collects until the lifecycle flow ends or the caller is cancelled, so this call
            // suspends that long. Each emission re-checks readiness.
            lifecycle
                .onEach {
                    if (googlePay.isReadyToPayState) {
                        googlePay.startPay(activity!!, totalPrice, response)
                    } else {
                        paymentResults.tryEmit(Result.failure(PaymentException.GooglePayException))
                    }
                }
                .collect()
        } else {
            paymentResults.tryEmit(Result.failure(PaymentException.GooglePayException))
        }
    }

}
