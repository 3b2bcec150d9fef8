/*
 * Bridges a GooglePay service to a shared flow of payment results. requestPayment collects the
 * service's resultFlow, and on each emission it either opens the payment sheet on the stored
 * activity or publishes a failure. The completion callback publishes a GooglePayToken and the
 * cancel callback publishes a failure, both into paymentResults. The activity must be set before a
 * ready emission arrives.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.google

import android.app.Activity
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import navigation.GooglePayToken
import ru.elranor.android.sdk.navigator.domain.payment.PaymentException
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.services.goggle.GooglePay

class GooglePayRequestManager(val googlePay: GooglePay?) {

    /**
     * tryEmit never suspends: a newer result is discarded while a slow collector still has one
     * buffered. With no replay, results emitted while nobody collects are lost.
     */
    val paymentResults = MutableSharedFlow<Result<Any>>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST
    )

    var activity: Activity? = null

    /**
     * Suspends as long as resultFlow keeps emitting, because collect returns only when that flow
     * completes.
     */
    suspend fun requestPayment(totalPrice: Double, settings: GooglePayResponse) {
        googlePay
            ?.resultFlow
            ?.onEach {
                if (googlePay.isReady) {
                    // Throws if activity was never assigned.
                    val activity = activity!!
                    // Callbacks are reassigned on every emission, replacing those set for an
                    // earlier request.
                    googlePay.onCompleted = { token, network -> paymentResults.tryEmit(Result.success(GooglePayToken(token, network))) }
                    googlePay.onCanceled = { paymentResults.tryEmit(Result.failure(PaymentException.GooglePayException)) }
                    googlePay.requestPayment(activity, totalPrice, settings)
                } else {
                    paymentResults.tryEmit(Result.failure(PaymentException.GooglePayException))
                }
            }
            ?.collect()
            ?: kotlin.run {
                // Reached only when googlePay or its resultFlow is null, since a finished collect
                // yields Unit rather than null.
                paymentResults.tryEmit(Result.failure(PaymentException.GooglePayException))
            }
    }
}
