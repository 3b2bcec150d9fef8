/*
 * Runs a Google Play purchase for a tarifficator composite offer by turning the offer's tariff
 * into a PlusPayOffer purchase option and handing it to a GooglePaymentController. The inner
 * controller's PaymentEvent stream is re-expressed as PaymentState values, each tied to one
 * TarifficatorPaymentParams built from the offer and session id. start and stop forward to the
 * inner controller's start and release. Tarifficator analytics are sent from observeStates as
 * events pass through, while the inner controller receives a no-op internal analytics object.
 */
package com.yandex.plus.pay.internal.feature.payment.inapp

import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer.Plan
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.api.model.VendorType
import com.yandex.plus.pay.internal.feature.inapp.google.GooglePaymentController
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import experiments.ExperimentsManager
import analytics.InternalAnalytics
import analytics.TarifficatorAnalytics as TarifficatorAnalyticsReporter
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import cache.ResetCacheInteractor
import com.yandex.plus.pay.internal.feature.inapp.google.PaymentEvent
import billing.InAppInteractor as GooglePaymentInteractor
import com.yandex.plus.core.analytics.logging.Logger as PaymentInteractor

internal class LegacyTarifficatorInAppPaymentController(
    offer: Offer,
    sessionId: UUID,
    private val analyticsParams: PlusPayPaymentAnalyticsParams,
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
     * Every PaymentState emitted by observeStates carries this same params object, so all states
     * from one controller refer to one offer and session.
     */
    private val paymentParams = TarifficatorPaymentParams(offer, sessionId)

    private val googleController = GooglePaymentController(
        purchaseOption = PriceMapperHolder(PriceMapper()).run {
            // Construction fails for offers that cannot be mapped: checkNotNull throws
            // IllegalStateException when tariffOffer is null, and commonPrice!! throws
            // NullPointerException when the tariff has no common price.
            checkNotNull(offer.tariffOffer) { "Only offer with tariff could be mapped to PurchaseOption" }.run {
                // For the intro price, plans are scanned in list order and trial plans are
                // skipped. For example, [Trial, Intro(p), IntroUntil(q)] gives p, and a list with
                // only trial plans gives null.
                PlusPayOffer.PurchaseOption(
                    id,
                    offer.positionId,
                    when (vendor) {
                        // PARTNER and MOBILE_OPERATOR have no VendorType counterpart and are reported
                        // the same as UNKNOWN.
                        Offer.Vendor.PARTNER, Offer.Vendor.MOBILE_OPERATOR -> VendorType.UNKNOWN
                        Offer.Vendor.NATIVE -> VendorType.YANDEX
                        Offer.Vendor.GOOGLE_PLAY -> VendorType.GOOGLE_PLAY
                        // This when is an expression without an else branch, so it must cover
                        // every Offer.Vendor value, and adding a vendor requires a mapping here.
                        Offer.Vendor.UNKNOWN -> VendorType.UNKNOWN
                    },
                    true,
                    commonPrice!!.toPrice(),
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
                        offer.meta.productTarget.orEmpty(),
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
        purchaseSessionId = sessionId,
        syncTypes = syncTypes,
        logger = logger,
        paymentInteractor = googlePaymentInteractor,
        resetCacheInteractor = resetCacheInteractor,
        internalAnalytics = NoOpTarifficatorAnalytics, // duplicated in this controller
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
        googleController.release()
    }

    /**
     * The map step runs separately for each collector, so if the returned flow is collected twice,
     * each start or success event is tracked twice.
     */
    override fun observeStates(): Flow<PaymentState> {
        return googleController.observeStates()
            .map { state ->
                when (state) {
                    is PaymentEvent.PaymentError -> if (state.errorStatus == GooglePlayBuyResult.ErrorStatus.CANCEL) {
                        PaymentState.Cancelled(paymentParams)
                    } else {
                        PaymentState.Error(paymentParams, state.errorStatus)
                    }
                    is PaymentEvent.PaymentStoreError -> PaymentState.Error(paymentParams, state.errorStatus)
                    is PaymentEvent.SubmitError -> PaymentState.Error(paymentParams, state.errorStatus)
                    is PaymentEvent.PaymentStoreSuccess, is PaymentEvent.SubmitStart, is PaymentEvent.SubmitSuccess -> PaymentState.Loading(paymentParams)
                    is PaymentEvent.PaymentStart -> {
                        // The start is tracked before Started is emitted downstream.
                        tarifficatorAnalytics.trackPaymentStart(paymentParams.offer, paymentParams.sessionId)
                        PaymentState.Started(paymentParams)
                    }
                    is PaymentEvent.PaymentSuccess -> {
                        // A success produces two analytics calls: an invoice success with the
                        // invoice id and session, then a payment success with the analytics
                        // params. After that, Succeeded is emitted with the same invoice id.
                        tarifficatorAnalytics.trackInvoiceSuccess(paymentParams.offer, state.invoiceId, paymentParams.sessionId)
                        tarifficatorAnalytics.trackPaymentSuccess(paymentParams.offer, analyticsParams)
                        PaymentState.Succeeded(paymentParams, state.invoiceId)
                    }
                }
            }
    }

    /**
     * This object implements only trackOffers, as an empty body, so offer tracking from the inner
     * controller does nothing.
     */
    private object NoOpTarifficatorAnalytics : InternalAnalytics {
        override fun trackOffers(offers: PlusPayOffers, analyticsParams: PlusPayAnalyticsParams) {}
    }
}
