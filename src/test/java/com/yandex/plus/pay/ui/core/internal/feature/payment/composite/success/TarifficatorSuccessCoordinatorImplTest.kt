package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.model.PlusPayPartnerLinkScreen
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsResult
import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.config.PlusPreferredPaymentFlow
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.core.internal.featureflags.PlusPayUIFlags
import flags.FeatureFlag
import hw0.LoggedPaymentFlowAnalytics
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import vw0.CollectContactsInteractor
import vw0.FamilyInviteInteractor
import vw0.LinkPartnerAccountInteractor
import java.util.UUID

/** The steps after a paid offer: one offered shows (switched off or not offered, a step is passed over), closing it goes on, and the success screen's close ends the flow. */
class TarifficatorSuccessCoordinatorImplTest {

    private inline fun <reified T> none(): T = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private val offer = PlusPayCompositeOffers.Offer("plus-month", null, emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
    private val details = PlusPayCompositeOfferDetails(
        PlusPayCompositeOfferDetails.Details("Plus", "", "", null, null), emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("", ""),
    )
    private val params = TarifficatorPaymentParams(offer, UUID.randomUUID())
    private val card = PlusPayPaymentType.Native("card-1")

    @Test
    fun theOfferedStepsShowInTurnAndTheSuccessScreensCloseEndsTheFlow() {
        val contacts = object : CollectContactsInteractor {
            override fun prepare() = Unit
            override suspend fun getCollectContacts() = PlusPayWebCollectContactsResult("https://contacts.example/page", "Later", false)
            override fun release() = Unit
        }
        val noPartners = object : LinkPartnerAccountInteractor {
            override fun prepare(offer: PlusPayCompositeOffers.Offer) = Unit
            override suspend fun getLinkScreens(): List<PlusPayPartnerLinkScreen> = emptyList()
            override fun release() = Unit
        }
        val logger = none<Logger>()
        val coordinator = TarifficatorSuccessCoordinatorImpl(
            none(), none(), contacts, noPartners, LoggedPaymentFlowAnalytics(logger), none(), logger, none(),
            { PaymentTrace.create(Dispatchers.Unconfined) }, { none() }, Dispatchers.Unconfined,
        )
        coordinator.prepare(
            offer, details, params, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
            PlusPayUIPaymentConfiguration(emptySet(), false, false, true, true, "card-1", PlusPreferredPaymentFlow.DEFAULT),
        )

        coordinator.start(card)
        assertEquals(TarifficatorSuccessState.CollectContacts(params, card, "https://contacts.example/page", "Later"), coordinator.state.value)
        coordinator.cancel()
        assertEquals(TarifficatorSuccessState.Success(card, params, details), coordinator.state.value)
        coordinator.cancel()
        assertEquals(TarifficatorSuccessState.Finished(card, params, null), coordinator.state.value)
    }

    /** With the inviteToFamily experiment on, the backend's family page is the step; without a page, or with the experiment off, the step is passed over. */
    @Test
    fun theFamilyStepShowsTheBackendsPageOnlyWhenTheExperimentIsOnAndAPageIsOffered() {
        fun flags(on: Boolean) = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlusPayUIFlags::class.java)) { _, _, _ ->
            object : FeatureFlag<Boolean> { override val value = on }
        } as PlusPayUIFlags
        fun family(page: PlusPayWebFamilyInviteResult.Success?) = object : FamilyInviteInteractor {
            var asked = false
            override fun prepare() = Unit
            override suspend fun getInvite() = page.also { asked = true }
            override fun release() = Unit
        }
        fun coordinator(family: FamilyInviteInteractor, experimentOn: Boolean): TarifficatorSuccessCoordinatorImpl {
            val logger = none<Logger>()
            return TarifficatorSuccessCoordinatorImpl(
                none(), family, none(), none(), LoggedPaymentFlowAnalytics(logger), none(), logger, none(),
                { PaymentTrace.create(Dispatchers.Unconfined) }, { flags(experimentOn) }, Dispatchers.Unconfined,
            ).also {
                it.prepare(
                    offer, details, params, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
                    PlusPayUIPaymentConfiguration(emptySet(), false, true, false, false, "card-1", PlusPreferredPaymentFlow.DEFAULT),
                )
                it.start(card)
            }
        }

        val offered = coordinator(family(PlusPayWebFamilyInviteResult.Success("https://family.example/invite", "Not now")), experimentOn = true)
        assertEquals(TarifficatorSuccessState.FamilyInvite(params, card, "https://family.example/invite", "Not now"), offered.state.value)
        offered.cancel()
        assertEquals(TarifficatorSuccessState.Success(card, params, details), offered.state.value)

        assertEquals(TarifficatorSuccessState.Success(card, params, details), coordinator(family(null), experimentOn = true).state.value)

        val experimentOff = family(PlusPayWebFamilyInviteResult.Success("https://family.example/invite", "Not now"))
        assertEquals(TarifficatorSuccessState.Success(card, params, details), coordinator(experimentOff, experimentOn = false).state.value)
        assertFalse(experimentOff.asked)
    }
}
