package com.yandex.plus.pay.internal.feature.payment.inapp

import com.yandex.plus.pay.api.exception.PlusPayGooglePlayException
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import silentpayment.SilentPaymentSession
import silentpayment.SilentPaymentSessionEvent
import silentpayment.controllerSessionFlow

/** A Google Play payment's controller as a session: collecting starts it, its success, cancel or error ends it, and the end stops it. */
internal class TarifficatorInAppPaymentSession(private val controller: InAppPaymentController) : SilentPaymentSession {
    /** A Google Play payment waits on no 3-D Secure page. */
    override val confirmationUrl: StateFlow<String?> = MutableStateFlow(null)

    override val flow: Flow<SilentPaymentSessionEvent> = controllerSessionFlow(controller::start, controller::observeStates, controller::stop) { state ->
        when (state) {
            is PaymentState.Started -> SilentPaymentSessionEvent.Started
            is PaymentState.Loading -> null
            is PaymentState.Succeeded -> SilentPaymentSessionEvent.Completed(state.orderId)
            is PaymentState.Cancelled -> SilentPaymentSessionEvent.Failed(PlusPayGooglePlayException(GooglePlayBuyResult.ErrorStatus.CANCEL))
            is PaymentState.Error -> SilentPaymentSessionEvent.Failed(PlusPayGooglePlayException(state.error))
        }
    }
}
