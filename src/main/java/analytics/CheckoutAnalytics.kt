/*
 * Declares the checkout's opened/closed contract and its shown contract. LoggedCheckoutAnalytics
 * fulfils both by writing info lines under the CHECKOUT log tag, naming the offer by its
 * positionId.
 */
package analytics

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.ui.core.api.feature.payment.PaymentMethod
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import java.util.UUID

/** The checkout's opening and closing. */
internal interface TarifficatorCheckoutAnalytics {
    fun reportOpened(offer: Offer)
    fun reportClosed(offer: Offer)
}

/** The checkout's main screen as the user saw it. */
internal interface CheckoutAnalytics {
    fun onCheckoutShown(sessionId: UUID, offer: Offer, paymentType: PaymentMethod?, agreementStatus: Boolean?, textLogic: String?)
}

/** Reports the checkout's events to the pay UI's log. */
internal class LoggedCheckoutAnalytics(private val logger: Logger) : TarifficatorCheckoutAnalytics, CheckoutAnalytics {
    /**
     * The opened and closed lines differ only in their verb, so the offer's positionId is what
     * pairs them.
     */
    override fun reportOpened(offer: Offer) = logger.info(PayUILogTag.CHECKOUT, "Checkout opened: ${offer.positionId}")

    override fun reportClosed(offer: Offer) = logger.info(PayUILogTag.CHECKOUT, "Checkout closed: ${offer.positionId}")

    /**
     * The line carries the session, offer, payment type and agreement status but leaves textLogic
     * out; a null payment type or agreement prints as "null".
     */
    override fun onCheckoutShown(sessionId: UUID, offer: Offer, paymentType: PaymentMethod?, agreementStatus: Boolean?, textLogic: String?) =
        logger.info(PayUILogTag.CHECKOUT, "Checkout shown: session=$sessionId, offer=${offer.positionId}, payment=$paymentType, agreement=$agreementStatus")
}
