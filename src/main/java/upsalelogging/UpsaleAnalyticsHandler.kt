/*
 * Writes each upsale payment event to the log under the upsale tag.
 */
package upsalelogging

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.EventHandler
import upsale.TarifficatorPaymentAction

/** Logs the course of an upsale payment. */
internal class UpsaleAnalyticsHandler(private val logger: Logger) : EventHandler<TarifficatorPaymentAction> {
    /**
     * The data classes' toString puts every parameter of the event into the message.
     */
    override fun apply(event: TarifficatorPaymentAction) = logger.log(PayUILogTag.UPSALE, "Upsale payment: $event")
}
