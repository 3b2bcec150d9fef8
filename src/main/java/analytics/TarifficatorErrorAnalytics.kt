/*
 * Declares the error screen's shown/cleared contract and LoggedErrorAnalytics. That class serves
 * this contract together with CompositeAnalytics by writing info lines under the PAYMENT log tag.
 */
package analytics

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import coordinator.CompositeAnalytics

/** The payment error screen being shown and cleared. */
internal interface TarifficatorErrorAnalytics {
    fun onErrorShown(reason: PlusPaymentFlowErrorReason)
    fun onScreenCleared(reason: PlusPaymentFlowErrorReason)
}

/** Reports the error screen's events to the pay UI's log. */
internal class LoggedErrorAnalytics(private val logger: Logger) : CompositeAnalytics, TarifficatorErrorAnalytics {
    /**
     * This overload comes from CompositeAnalytics and logs "opened" with the session and offer;
     * the reason-only overload below logs "shown" without them.
     */
    override fun onErrorShown(reason: PlusPaymentFlowErrorReason, params: TarifficatorPaymentParams) =
        logger.info(PayUILogTag.PAYMENT, "Error screen opened: $reason, session=${params.sessionId}, offer=${params.offer.positionId}")

    override fun onErrorShown(reason: PlusPaymentFlowErrorReason) = logger.info(PayUILogTag.PAYMENT, "Error screen shown: $reason")

    override fun onScreenCleared(reason: PlusPaymentFlowErrorReason) = logger.info(PayUILogTag.PAYMENT, "Error screen closed: $reason")
}
