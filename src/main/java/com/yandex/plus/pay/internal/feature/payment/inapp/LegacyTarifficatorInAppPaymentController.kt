package com.yandex.plus.pay.internal.feature.payment.inapp

import cn0.PriceMapper
import cn0.PriceMapperHolder
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer.Plan
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.api.model.VendorType
import com.yandex.plus.pay.internal.feature.inapp.google.GooglePaymentController
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import fg0.ExperimentsManager
import hm0.TarifficatorAnalytics
import hm0.TarifficatorAnalyticsReporter
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import nm0.ResetCacheInteractor
import ol0.PaymentEvent
import qm0.GooglePaymentInteractor
import vl0.PaymentInteractor
import wm0.InAppPaymentController
import wm0.PaymentState

/**
 * Wraps GooglePaymentController, turning its PaymentEvent stream into PaymentState values tagged
 * with tarifficator parameters and reporting tarifficator analytics itself.
 */
internal class LegacyTarifficatorInAppPaymentController(
    offer: Offer,
    sessionId: UUID,
    private val analyticsParams: PlusPayPaymentAnalyticsParams?,
    syncTypes: Set<SyncType>,
    logger: PaymentInteractor,
    googlePaymentInteractor: GooglePaymentInteractor,
    resetCacheInteractor: ResetCacheInteractor,
    private val tarifficatorAnalytics: TarifficatorAnalyticsReporter,
    experimentsManager: ExperimentsManager,
    mainDispatcher: CoroutineDispatcher,
    ioDispatcher: CoroutineDispatcher
) : InAppPaymentController {

    /**
     * Built once and attached to every emitted state, so all states of this payment carry the same
     * offer and session.
     */
    private val paymentParams = TarifficatorPaymentParams(offer, sessionId)

    private val googleController = GooglePaymentController(
        purchaseOption = PriceMapperHolder(PriceMapper()).run {
            // Throws IllegalStateException during construction when the offer has no tariff offer,
            // so the controller cannot exist for such offers.
            checkNotNull(offer.tariffOffer) { "Only offer with tariff could be mapped to PurchaseOption" }.run {
                PlusPayOffer.PurchaseOption(
                    id,
                    offer.positionId,
                    when (vendor) {
                        // PARTNER has no VendorType counterpart and is reported the same as
                        // UNKNOWN.
                        Offer.Vendor.PARTNER -> VendorType.UNKNOWN
                        Offer.Vendor.NATIVE -> VendorType.YANDEX
                        Offer.Vendor.GOOGLE_PLAY -> VendorType.GOOGLE_PLAY
                        Offer.Vendor.UNKNOWN -> VendorType.UNKNOWN
                    },
                    true,
                    commonPrice.toPrice(),
                    // The first intro plan's price, if any
                    plans.firstNotNullOfOrNull { plan ->
                        when (plan) {
                            is Plan.Intro -> plan.price
                            is Plan.IntroUntil -> plan.price
                            is Plan.Trial -> null
                            is Plan.TrialUntil -> null
                        }
                    }?.toPrice(),
                    text,
                    additionalText,
                    description,
                    PlusPayOffer.PurchaseOption.Meta(
                        offer.meta.productTarget,
                        offer.meta.offersBatchId,
                        emptyList(),
                        null,
                        null,
                        emptyList(),
                    ),
                )
            }
        },
        analyticsParams = analyticsParams,
        sessionId = sessionId,
        syncTypes = syncTypes,
        logger = logger,
        googlePaymentInteractor = googlePaymentInteractor,
        resetCacheInteractor = resetCacheInteractor,
        tarifficatorAnalytics = NoOpTarifficatorAnalytics, // duplicated in this controller
        experimentsManager = experimentsManager,
        mainDispatcher = mainDispatcher,
        ioDispatcher = ioDispatcher
    )

    init {
        logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Create TarifficatorInAppPaymentController")
    }

    override fun start() {
        googleController.start()
    }

    override fun stop() {
        googleController.stop()
    }

    override fun observeStates(): Flow<PaymentState> {
        return googleController.observeStates()
            .map { state ->
                when (state) {
                    is PaymentEvent.Cancelled -> PaymentState.Cancelled(paymentParams)
                    is PaymentEvent.Error -> PaymentState.Error(paymentParams, state.error)
                    is PaymentEvent.Failed -> PaymentState.Failed(paymentParams, state.error, state.transactionId)
                    is PaymentEvent.Loading -> PaymentState.Loading(paymentParams)
                    is PaymentEvent.Restarted -> PaymentState.Restarted(paymentParams)
                    is PaymentEvent.Started -> {
                        // Reported inside map, so it runs once per emission for each collector;
                        // collecting the flow twice reports the event twice.
                        tarifficatorAnalytics.onPurchaseStarted(paymentParams.offerId, paymentParams.offersBatchId)
                        PaymentState.Started(paymentParams)
                    }
                    is PaymentEvent.Succeeded -> {
                        // Purchase option selection is reported only after a successful purchase,
                        // never on start, cancel or failure.
                        tarifficatorAnalytics.onPurchaseSucceeded(paymentParams.offerId, state.orderId, paymentParams.offersBatchId)
                        tarifficatorAnalytics.onPurchaseOptionSelected(paymentParams.offerId, analyticsParams)
                        PaymentState.Succeeded(paymentParams, state.orderId)
                    }
                    is PaymentEvent.Unknown -> PaymentState.Unknown(paymentParams, state.orderId, state.transactionId)
                }
            }
    }

    /**
     * Passed to the inner Google controller so purchase analytics are not sent twice. This
     * controller reports them with tarifficator offer ids instead.
     */
    private object NoOpTarifficatorAnalytics : TarifficatorAnalytics {
        override fun onOffersShown(offers: PlusPayOffers, analyticsParams: PlusPayAnalyticsParams) {}
        override fun onPurchaseStarted(productId: String, offersBatchId: String?) {}
        override fun onPurchaseSucceeded(productId: String, orderId: String, offersBatchId: String?) {}
        override fun onPurchaseFailed(productId: String, orderId: String?, offersBatchId: String?) {}
        override fun onPurchaseOptionSelected(purchaseOption: PlusPayOffer.PurchaseOption, analyticsParams: PlusPayPaymentAnalyticsParams) {}
    }
}
