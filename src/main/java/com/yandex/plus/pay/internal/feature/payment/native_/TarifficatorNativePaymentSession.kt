package com.yandex.plus.pay.internal.feature.payment.native_

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.transformWhile
import nativepayment.NativePaymentController
import nativepayment.NativePaymentEvent
import silentpayment.SilentPaymentSession
import silentpayment.SilentPaymentSessionEvent

/** A card payment's controller as a session: collecting starts it, its success or error ends it, and the end releases it. */
internal class TarifficatorNativePaymentSession(private val controller: NativePaymentController) : SilentPaymentSession {
    override val flow: Flow<SilentPaymentSessionEvent> = flow {
        controller.start()
        emitAll(controller.getEvents())
    }.map { event ->
        when (event) {
            is NativePaymentEvent.Start -> SilentPaymentSessionEvent.Started
            is NativePaymentEvent.Success -> SilentPaymentSessionEvent.Completed(event.invoiceId)
            is NativePaymentEvent.Error -> SilentPaymentSessionEvent.Failed(event.exception)
        }
    }.transformWhile { event ->
        emit(event)
        event == SilentPaymentSessionEvent.Started
    }.onCompletion { controller.release() }
}
