package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import android.app.Application
import android.content.Context
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayOffersAnalyticsTicket
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.config.PlusPreferredPaymentFlow
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorInAppPaymentInteractorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorNativePaymentInteractorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorPaymentCardSelectorAdapter
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityBinder
import hw0.LoggedPaymentFlowAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import methodselector.PaymentMethodSelector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import payinternal.PaymentInteractorDependency
import paymentprocess.InAppPaymentProcess
import paymentprocess.NativePaymentProcess
import paymentprocess.NativePaymentProcessState
import paymentprocess.PaymentProcessFactory
import paymentprocess.PaymentProcessState
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import ww0.TarifficatorPaymentInteractorImpl
import xw0.TarifficatorErrorCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinatorImpl
import java.util.UUID

/** The payment screen's coordinator over the card payment interactor: closing the error screen, skipped outcome screens, cancel's rule and a Google Play offer's end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TarifficatorPaymentCoordinatorImplTest {

    private inline fun <reified T> none(): T = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T
    private val logger = none<Logger>()
    private val offer = PlusPayCompositeOffers.Offer("plus-month", null, emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
    private val details = PlusPayCompositeOfferDetails(
        PlusPayCompositeOfferDetails.Details("Plus", "", "", null, null), emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("", ""),
    )
    private val sessionId = UUID.randomUUID()
    private val params = TarifficatorPaymentParams(offer, sessionId)
    private val card = PlusPayPaymentType.Native("card-1")

    /** A coordinator whose card payments run the given process states, and its Google Play payments [inApp]. */
    private fun coordinator(vararg states: NativePaymentProcessState, inApp: List<PaymentProcessState> = emptyList()): TarifficatorPaymentCoordinatorImpl {
        val sdk = object : PaymentInteractorDependency, PaymentProcessFactory {
            override val paymentProcessFactory = this
            override fun createInAppPaymentProcess(
                clicked: PlusPayOffersAnalyticsTicket.OfferClicked?, params: PlusPayPaymentAnalyticsParams?, sessionId: UUID, syncTypes: Set<SyncType>,
            ) = object : InAppPaymentProcess {
                override fun start() = Unit
                override fun cancel() = Unit
                override fun events(): Flow<PaymentProcessState> = flowOf(*inApp.toTypedArray())
            }

            override fun createNativePaymentProcess(
                clicked: PlusPayOffersAnalyticsTicket.OfferClicked, paymentMethodId: String, params: PlusPayPaymentAnalyticsParams?,
                sessionId: UUID, syncTypes: Set<SyncType>,
            ) = object : NativePaymentProcess {
                override fun start() = Unit
                override fun cancel() = Unit
                override fun events(): Flow<NativePaymentProcessState> = flowOf(*states)
            }
        }
        val noCardChoice = object : PaymentMethodSelector {
            override suspend fun select(context: Context, details: String?): PlusSelectPaymentMethodState.Result = error("the card is preset")
        }
        val analytics = LoggedPaymentFlowAnalytics(logger)
        // The steps after the payment are switched off (payWithPresetCard), so their interactors are never asked.
        val success = TarifficatorSuccessCoordinatorImpl(
            none(), none(), none(), none(), analytics, none(), logger, none(), { PaymentTrace.create(Dispatchers.Unconfined) }, { none() },
            Dispatchers.Unconfined,
        )
        return TarifficatorPaymentCoordinatorImpl(
            TarifficatorPaymentCardSelectorAdapter(noCardChoice, analytics, analytics, ActivityBinder()),
            TarifficatorPaymentInteractorImpl(TarifficatorInAppPaymentInteractorImpl(sdk, logger), TarifficatorNativePaymentInteractorImpl(sdk, logger)),
            logger, analytics, success, TarifficatorErrorCoordinatorImpl(),
            { PaymentTrace.create(Dispatchers.Unconfined) }, Dispatchers.Unconfined,
        )
    }

    private fun TarifficatorPaymentCoordinatorImpl.payWithPresetCard(
        skipped: Set<ScreenToSkip> = emptySet(),
        offer: PlusPayCompositeOffers.Offer = this@TarifficatorPaymentCoordinatorImplTest.offer,
    ) = apply {
        start(
            offer, offer, details, sessionId, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
            PlusPayUIPaymentConfiguration(skipped, false, false, false, false, "card-1", PlusPreferredPaymentFlow.DEFAULT),
            PaymentTrace.create(Dispatchers.Unconfined),
        )
    }

    /** The outcome screens themselves: PlusPayUITest. */
    @Test
    fun closingTheErrorScreenEndsTheFlowWithTheErrorAndASkippedOutcomeScreenEndsItAtOnce() {
        val failed = coordinator(NativePaymentProcessState.Failed).payWithPresetCard()
        failed.cancel()
        val finished = TarifficatorPaymentState.Error(TarifficatorErrorState.Finished(card, params, PlusPaymentFlowErrorReason.Unexpected))
        assertEquals(finished, failed.state.value)
        assertEquals(finished, coordinator(NativePaymentProcessState.Failed).payWithPresetCard(setOf(ScreenToSkip.ERROR)).state.value)

        val skipped = coordinator(NativePaymentProcessState.Completed).payWithPresetCard(setOf(ScreenToSkip.SUCCESS))
        assertEquals(TarifficatorPaymentState.Success(TarifficatorSuccessState.Finished(card, params, null)), skipped.state.value)
    }

    @Test
    fun cancelEndsTheFlowOnlyWhileItsLoadingBlocks() {
        val notStarted = coordinator()
        notStarted.cancel()
        assertEquals(TarifficatorPaymentState.Cancelled(null, null), notStarted.state.value)

        val submitting = coordinator(NativePaymentProcessState.Submitting).payWithPresetCard()
        val loading = TarifficatorPaymentState.Loading(card, params, PlusPayLoadingType.PaymentSubmit(card))
        assertEquals(loading, submitting.state.value)
        submitting.cancel()
        assertEquals(loading, submitting.state.value)
    }

    @Test
    fun aGooglePlayOffersCancelInTheStoreCancelsTheFlowAndItsOtherFailuresEndItWithAnError() {
        val tariff = PlusPayCompositeOffers.Offer.Tariff("plus.google", "Plus", PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY, null, emptyList(), null, null, null, null)
        val google = offer.copy(tariffOffer = tariff)
        val googleParams = TarifficatorPaymentParams(google, sessionId)
        fun endOf(status: GooglePlayBuyResult.ErrorStatus) =
            coordinator(inApp = listOf(PaymentProcessState.Initialized(googleParams), PaymentProcessState.Error(googleParams, status)))
                .payWithPresetCard(setOf(ScreenToSkip.ERROR), google).state.value

        assertEquals(TarifficatorPaymentState.Cancelled(PlusPayPaymentType.InApp, googleParams), endOf(GooglePlayBuyResult.ErrorStatus.CANCEL))
        assertEquals(
            TarifficatorPaymentState.Error(TarifficatorErrorState.Finished(PlusPayPaymentType.InApp, googleParams, PlusPaymentFlowErrorReason.Unexpected)),
            endOf(GooglePlayBuyResult.ErrorStatus.BILLING_UNAVAILABLE),
        )
    }
}
