/*
 * Declares the success screen's shown/closed contract, keyed by session UUID, and
 * LoggedSuccessAnalytics, which also implements SuccessAnalytics. All four of its methods write
 * info lines under the PAYMENT log tag.
 */
package analytics

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import tarifficator.SuccessAnalytics
import java.util.UUID

/** The success screen of a payment session being shown and closed. */
internal interface TarifficatorSuccessAnalytics {
    fun onShown(sessionId: UUID)
    fun onClose(sessionId: UUID)
}

/** Reports the success screen's events to the pay UI's log. */
internal class LoggedSuccessAnalytics(private val logger: Logger) : SuccessAnalytics, TarifficatorSuccessAnalytics {
    /**
     * The SuccessAnalytics methods get the full payment params and log the offer's positionId and
     * the payment type; the TarifficatorSuccessAnalytics ones know only the session id.
     */
    override fun onOpen(params: TarifficatorPaymentParams, source: PlusPayPaymentType) =
        logger.info(PayUILogTag.PAYMENT, "Success screen opened: session=${params.sessionId}, offer=${params.offer.positionId}, payment=$source")

    /**
     * The button's text is quoted in the line; source is not logged.
     */
    override fun onButtonClick(params: TarifficatorPaymentParams, source: PlusPayPaymentType, buttonText: String) =
        logger.info(PayUILogTag.PAYMENT, "Success screen button \"$buttonText\" tapped: session=${params.sessionId}")

    override fun onShown(sessionId: UUID) = logger.info(PayUILogTag.PAYMENT, "Success screen shown: session=$sessionId")

    override fun onClose(sessionId: UUID) = logger.info(PayUILogTag.PAYMENT, "Success screen closed: session=$sessionId")
}
