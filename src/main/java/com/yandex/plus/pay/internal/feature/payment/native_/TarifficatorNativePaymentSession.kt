/*
 * Wraps a NativePaymentController in a SilentPaymentSession through controllerSessionFlow. The
 * controller's start, success and error events become session events, while 3-D Secure show and
 * hide events only update confirmationUrl.
 */
package com.yandex.plus.pay.internal.feature.payment.native_

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import nativepayment.NativePaymentController
import nativepayment.NativePaymentEvent
import silentpayment.SilentPaymentSession
import silentpayment.SilentPaymentSessionEvent
import silentpayment.controllerSessionFlow

/** A card payment's controller as a session: collecting starts it, its success or error ends it, and the end releases it. */
internal class TarifficatorNativePaymentSession(private val controller: NativePaymentController) : SilentPaymentSession {
    /**
     * Holds the URL of the 3-D Secure page while it is shown: Show3ds sets it and Hide3ds clears
     * it.
     */
    override val confirmationUrl = MutableStateFlow<String?>(null)

    /**
     * Show3ds and Hide3ds map to null, as Loading does in the Google Play session, so their only
     * effect is on confirmationUrl.
     */
    override val flow: Flow<SilentPaymentSessionEvent> = controllerSessionFlow(controller::start, controller::getEvents, controller::release) { event ->
        when (event) {
            is NativePaymentEvent.Start -> SilentPaymentSessionEvent.Started
            is NativePaymentEvent.Success -> SilentPaymentSessionEvent.Completed(event.invoiceId)
            is NativePaymentEvent.Error -> SilentPaymentSessionEvent.Failed(event.exception)
            is NativePaymentEvent.Show3ds -> null.also { confirmationUrl.value = event.url }
            is NativePaymentEvent.Hide3ds -> null.also { confirmationUrl.value = null }
        }
    }
}
