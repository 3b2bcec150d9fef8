package com.yandex.plus.pay.internal.feature.payment.inapp

import com.yandex.plus.pay.api.exception.PlusPayGooglePlayException
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.transformWhile
import silentpayment.SilentPaymentSession
import silentpayment.SilentPaymentSessionEvent
import wm0.InAppPaymentController
import wm0.PaymentState

/** A Google Play payment's controller as a session: collecting starts it, its success, cancel or error ends it, and the end stops it. */
internal class TarifficatorInAppPaymentSession(private val controller: InAppPaymentController) : SilentPaymentSession {
    override val flow: Flow<SilentPaymentSessionEvent> = flow {
        controller.start()
        emitAll(controller.observeStates())
    }.mapNotNull { state ->
        when (state) {
            is PaymentState.Started -> SilentPaymentSessionEvent.Started
            is PaymentState.Loading -> null
            is PaymentState.Succeeded -> SilentPaymentSessionEvent.Completed(state.orderId)
            is PaymentState.Cancelled -> SilentPaymentSessionEvent.Failed(PlusPayGooglePlayException(GooglePlayBuyResult.ErrorStatus.CANCEL))
            is PaymentState.Error -> SilentPaymentSessionEvent.Failed(PlusPayGooglePlayException(state.error))
        }
    }.transformWhile { event ->
        emit(event)
        event == SilentPaymentSessionEvent.Started
    }.onCompletion { controller.stop() }
}
