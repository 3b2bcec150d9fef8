/*
 * Writes each payment session event to the logger under the PAYMENT tag, so it can be one of the
 * handlers joined by EventHandler.of.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag

/** Logs each payment event. */
internal class LoggingPaymentEventHandler(private val logger: Logger) : EventHandler<PaymentSessionEvent> {
    override fun apply(event: PaymentSessionEvent) {
        // The text comes from the event's toString, so data class events show their fields.
        logger.log(PayUILogTag.PAYMENT, "Payment event: $event")
    }
}
