/*
 * Starts a composite offer's payment through the in-app or the card interactor and wraps the
 * returned event flow as a PaymentSession. Both paths build the same OfferClicked ticket from the
 * analytics params and request SyncType.all(). Each underlying PaymentEvent is translated one to
 * one into a PaymentSessionEvent. Started and Status both become Idle, and errors narrow to
 * Connection or Unexpected. Mapping adds no collection of its own, so the events reach a consumer
 * only as it collects events.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayOffersAnalyticsTicket
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import interactor.PaymentEvent
import interactor.TarifficatorInAppPaymentInteractor
import interactor.TarifficatorNativePaymentInteractor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.UUID

/** Starts a composite offer's payment: through Google Play, or with a card. */
internal interface PaymentInteractor {
    /**
     * A Cancelled event from this session reports PlusPayPaymentType.InApp.
     */
    fun startGooglePlayPayment(
        selectedOffer: PlusPayCompositeOffers.Offer,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        sessionId: UUID,
        trace: PaymentTrace,
    ): PaymentSession

    /**
     * paymentMethodId is passed to the card interactor as the card to charge and also becomes
     * PlusPayPaymentType.Native for Cancelled events.
     */
    fun startNativePayment(
        selectedOffer: PlusPayCompositeOffers.Offer,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        sessionId: UUID,
        trace: PaymentTrace,
        paymentMethodId: String,
    ): PaymentSession
}

/** A started payment. */
internal interface PaymentSession {
    /**
     * Each collection runs the map anew over the underlying payment events.
     */
    val events: Flow<PaymentSessionEvent>
}

/** Where a started payment is. */
internal sealed interface PaymentSessionEvent {
    /**
     * Produced for both Started and Status events, so consumers cannot tell those two apart.
     */
    object Idle : PaymentSessionEvent
    /**
     * Carries the transaction params the payment runs with and the kind of loading to show.
     */
    data class Loading(val paymentType: PlusPayPaymentType, val paymentParams: TarifficatorPaymentParams, val loadingType: PlusPayLoadingType) :
        PaymentSessionEvent
    /** The payment waits for the user on the 3-DS page at [confirmation]. */
    data class Confirmation(val paymentType: PlusPayPaymentType, val paymentParams: TarifficatorPaymentParams, val confirmation: String) :
        PaymentSessionEvent
    /**
     * Only the payment type is kept; nothing else from the completed event reaches the session.
     */
    data class Success(val paymentType: PlusPayPaymentType) : PaymentSessionEvent
    /**
     * reason is Connection only for a connection error; every other reason arrives as Unexpected.
     */
    data class Error(val paymentType: PlusPayPaymentType, val reason: PlusPaymentFlowErrorReason) : PaymentSessionEvent
    /**
     * paymentType here is the one the session was started with, not taken from the underlying
     * event.
     */
    data class Cancelled(val paymentType: PlusPayPaymentType, val paymentParams: TarifficatorPaymentParams) : PaymentSessionEvent
}

/** Runs the payments through the pay UI's in-app and card payment interactors. */
internal class TarifficatorPaymentInteractorImpl(
    private val inApp: TarifficatorInAppPaymentInteractor,
    private val native: TarifficatorNativePaymentInteractor,
) : PaymentInteractor {

    /**
     * Wraps the in-app interactor's flow with InApp as the session type.
     */
    override fun startGooglePlayPayment(
        selectedOffer: PlusPayCompositeOffers.Offer,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        sessionId: UUID,
        trace: PaymentTrace,
    ): PaymentSession = session(
        PlusPayPaymentType.InApp,
        inApp.startInAppPayment(clicked(selectedOffer, paymentAnalyticsParams), paymentAnalyticsParams, sessionId, SyncType.all()),
    )

    /**
     * Wraps the card interactor's flow with Native(paymentMethodId) as the session type.
     */
    override fun startNativePayment(
        selectedOffer: PlusPayCompositeOffers.Offer,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        sessionId: UUID,
        trace: PaymentTrace,
        paymentMethodId: String,
    ): PaymentSession = session(
        PlusPayPaymentType.Native(paymentMethodId),
        native.startNativePayment(clicked(selectedOffer, paymentAnalyticsParams), paymentMethodId, paymentAnalyticsParams, sessionId, SyncType.all()),
    )

    /**
     * The ticket is built from the offer and three fields of the params: clientPlace, targetPlace
     * and section.
     */
    private fun clicked(offer: PlusPayCompositeOffers.Offer, params: PlusPayPaymentAnalyticsParams) =
        PlusPayOffersAnalyticsTicket.OfferClicked(offer, params.clientPlace, params.targetPlace, params.section)

    /**
     * type is used only for Cancelled; every other event takes its payment type from the event
     * itself.
     */
    private fun session(type: PlusPayPaymentType, events: Flow<PaymentEvent>) = object : PaymentSession {
        // The when covers each PaymentEvent case, and the Confirmation's url becomes the session
        // event's confirmation string.
        override val events: Flow<PaymentSessionEvent> = events.map { event ->
            when (event) {
                is PaymentEvent.Started, is PaymentEvent.Status -> PaymentSessionEvent.Idle
                is PaymentEvent.Loading -> PaymentSessionEvent.Loading(event.paymentType, event.transactionParams, event.loadingType)
                is PaymentEvent.Confirmation -> PaymentSessionEvent.Confirmation(event.paymentType, event.transactionParams, event.url)
                is PaymentEvent.Completed -> PaymentSessionEvent.Success(event.paymentType)
                is PaymentEvent.Cancelled -> PaymentSessionEvent.Cancelled(type, event.transactionParams)
                is PaymentEvent.Error -> PaymentSessionEvent.Error(
                    event.paymentType,
                    if (event.reason == PlusPayErrorReason.ConnectionError) PlusPaymentFlowErrorReason.Connection else PlusPaymentFlowErrorReason.Unexpected,
                )
            }
        }
    }
}
