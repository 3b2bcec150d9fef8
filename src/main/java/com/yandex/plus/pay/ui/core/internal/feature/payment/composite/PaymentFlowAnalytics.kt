/*
 * Declares the payment flow's analytics calls, with two implementations.
 * AnalyticsPaymentEventHandler forwards each PaymentSessionEvent to onPaymentEvent.
 * LoggedPaymentFlowAnalytics writes every call as one line to the logger under the PAYMENT tag. It
 * also implements the card binding analytics, so one instance can take both the flow's calls and
 * the card choice's calls. Its lines start with "Analytics:", which sets them apart from
 * LoggingPaymentEventHandler's "Payment event:" lines under the same tag.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import bindinganalytics.TarifficatorCardBindingAnalytics
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PaymentMethod
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import java.util.UUID

/** The payment flow's analytics events. */
internal interface PaymentFlowAnalytics {
    /**
     * The sessionId and offer here reappear in the card choice and error calls below; the logged
     * form prints both.
     */
    fun onPaymentStarted(sessionId: UUID, offer: PlusPayCompositeOffers.Offer)
    fun onPaymentEvent(event: PaymentSessionEvent)
    /**
     * Together with paymentMethodSelected and paymentMethodCancelled, this marks the start of a
     * card choice for the session.
     */
    fun paymentMethodSelectionStarted(sessionUUID: UUID, offer: PlusPayCompositeOffers.Offer)
    /**
     * extra is free-form key/value text attached to the choice.
     */
    fun paymentMethodSelected(sessionUUID: UUID, offer: PlusPayCompositeOffers.Offer, paymentMethodId: String, extra: Map<String, String>)
    fun paymentMethodCancelled(sessionUUID: UUID, offer: PlusPayCompositeOffers.Offer)
    /**
     * paymentType may be null; the logged line then prints null in its place.
     */
    fun paymentFlowError(sessionUUID: UUID, offer: PlusPayCompositeOffers.Offer, paymentType: PlusPayPaymentType?, reason: PlusPaymentFlowErrorReason)
    /** The flow ended paid without its success screen, back to the app. */
    fun reportAppStartAfterPayment(sessionId: UUID, paymentMethod: PaymentMethod)
    /**
     * Either argument may be null, and takes no session id, unlike most calls above.
     */
    fun reportLoadingScreenShown(paymentType: PlusPayPaymentType?, paymentMethod: PaymentMethod?)
}

/** Reports each payment event to the flow's analytics. */
internal class AnalyticsPaymentEventHandler(private val analytics: PaymentFlowAnalytics) : EventHandler<PaymentSessionEvent> {
    /**
     * The expression body returns whatever onPaymentEvent returns, Unit here.
     */
    override fun apply(event: PaymentSessionEvent) = analytics.onPaymentEvent(event)
}

/** The payment flow's analytics, written to the pay UI's log. */
internal class LoggedPaymentFlowAnalytics(private val logger: Logger) : PaymentFlowAnalytics, TarifficatorCardBindingAnalytics {
    override fun onPaymentStarted(sessionId: UUID, offer: PlusPayCompositeOffers.Offer) = log("payment started", sessionId, offer)
    override fun onPaymentEvent(event: PaymentSessionEvent) = logger.log(PayUILogTag.PAYMENT, "Analytics: $event")
    override fun paymentMethodSelectionStarted(sessionUUID: UUID, offer: PlusPayCompositeOffers.Offer) = log("card choice started", sessionUUID, offer)
    /**
     * extra is printed with Map's toString, for example {k=v}, right after the card id.
     */
    override fun paymentMethodSelected(sessionUUID: UUID, offer: PlusPayCompositeOffers.Offer, paymentMethodId: String, extra: Map<String, String>) =
        log("card $paymentMethodId chosen $extra", sessionUUID, offer)
    override fun paymentMethodCancelled(sessionUUID: UUID, offer: PlusPayCompositeOffers.Offer) = log("card choice cancelled", sessionUUID, offer)
    /**
     * Both reason and paymentType are written with toString, so a null paymentType shows as
     * "(null)".
     */
    override fun paymentFlowError(sessionUUID: UUID, offer: PlusPayCompositeOffers.Offer, paymentType: PlusPayPaymentType?, reason: PlusPaymentFlowErrorReason) =
        log("error $reason ($paymentType)", sessionUUID, offer)
    /**
     * Logs directly instead of through log, because this call has a payment method and no offer.
     */
    override fun reportAppStartAfterPayment(sessionId: UUID, paymentMethod: PaymentMethod) =
        logger.log(PayUILogTag.PAYMENT, "Analytics: back to the app after paying by $paymentMethod, session $sessionId")
    override fun reportLoadingScreenShown(paymentType: PlusPayPaymentType?, paymentMethod: PaymentMethod?) =
        logger.log(PayUILogTag.PAYMENT, "Analytics: loading screen shown, $paymentType by $paymentMethod")
    /**
     * The card binding calls take no session id, so only the offer's positionId identifies them in
     * the log.
     */
    override fun onSelectionStarted(offer: PlusPayCompositeOffers.Offer) = logger.log(PayUILogTag.PAYMENT, "Analytics: card binding started for ${offer.positionId}")
    override fun onSelectionFinished(offer: PlusPayCompositeOffers.Offer) = logger.log(PayUILogTag.PAYMENT, "Analytics: card binding finished for ${offer.positionId}")

    /**
     * Shared format: log("card choice cancelled", id, offer) writes "Analytics: card choice
     * cancelled, session <id>, offer <positionId>".
     */
    private fun log(what: String, sessionId: UUID, offer: PlusPayCompositeOffers.Offer) =
        logger.log(PayUILogTag.PAYMENT, "Analytics: $what, session $sessionId, offer ${offer.positionId}")
}
