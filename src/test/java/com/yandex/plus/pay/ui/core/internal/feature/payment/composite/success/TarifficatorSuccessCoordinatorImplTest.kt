/*
 * Drives TarifficatorSuccessCoordinatorImpl through the steps after a paid offer and reads each
 * result from its state flow. Each test calls prepare with the offer, details, params and a
 * configuration that switches steps on. It then calls start with the card and moves on with cancel
 * or rejectUpsale. The first two tests give the coordinator hand-made interactors and run on
 * Dispatchers.Unconfined, so each state is set before the next assertion. The last two use the pay
 * SDK's real upsale and partner-link interactors against a local PlusServer, so they wait for the
 * state to leave Idle.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success

import android.graphics.Color
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.PlusSdk
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.model.PlusPayPartnerLinkScreen
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsResult
import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.config.PlusPreferredPaymentFlow
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorLinkPartnerAccountInteractorImpl
import com.yandex.plus.pay.ui.core.internal.featureflags.PlusPayUIFlags
import com.yandex.plus.pay.ui.core.internal.feature.upsale.composite.ActivityTarifficatorUpsaleUIInteractor
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import com.yandex.plus.home.common.utils.StartForResultHelper
import dependencies.AppDependencies
import di.AppComponentImpl
import flags.FeatureFlag
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.LoggedPaymentFlowAnalytics
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plusserver.PlusServer
import ru.elranor.android.sdk.navigator.waitFor
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.CollectContactsInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.FamilyInviteInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.LinkPartnerAccountInteractor

/** The steps after a paid offer: one offered shows (switched off or not offered, a step is passed over), closing it goes on, and the success screen's close ends the flow. */
@RunWith(RobolectricTestRunner::class)
class TarifficatorSuccessCoordinatorImplTest {

    /**
     * Builds a dynamic proxy of interface T whose every method returns null. It fills constructor
     * slots whose collaborators these tests do not expect to use. T must be an interface, or Proxy
     * rejects it.
     */
    private inline fun <reified T> none(): T = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /**
     * The option's second field, "kinopoisk", is the key that putPartnerLinkScreen uses later. The
     * partner-link tests find this option's screen through that key.
     */
    private val option = PlusPayCompositeOffers.Offer.Option("kp", "kinopoisk", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null)
    /**
     * The paid offer has no tariff and one option. The partner-link step looks at the option.
     */
    private val offer = PlusPayCompositeOffers.Offer("plus-month", null, listOf(option), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
    private val details = PlusPayCompositeOfferDetails(
        PlusPayCompositeOfferDetails.Details("Plus", "", "", null, null), emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("", ""),
    )
    /**
     * The random UUID makes params unique to this instance. States are compared by equality, so
     * each expected state must carry this same params object.
     */
    private val params = TarifficatorPaymentParams(offer, UUID.randomUUID())
    private val card = PlusPayPaymentType.Native("card-1")

    @Test
    fun theOfferedStepsShowInTurnAndTheSuccessScreensCloseEndsTheFlow() {
        // The contacts step returns a page URL and a skip text. The expected CollectContacts state
        // carries those two values.
        val contacts = object : CollectContactsInteractor {
            override fun prepare() = Unit
            override suspend fun getCollectContacts() = PlusPayWebCollectContactsResult("https://contacts.example/page", "Later", false)
            override fun release() = Unit
        }
        // Returning no screens means the partner-link step, though switched on below, has nothing
        // to show.
        val noPartners = object : LinkPartnerAccountInteractor {
            override fun prepare(offer: PlusPayCompositeOffers.Offer) = Unit
            override suspend fun getLinkScreens(): List<PlusPayPartnerLinkScreen> = emptyList()
            override fun release() = Unit
        }
        val logger = none<Logger>()
        // The third and fourth arguments are the contacts and partner-link interactors. The
        // trailing lambdas give a trace per call and the flags, here a null proxy. Unconfined runs
        // the steps on the calling thread.
        val coordinator = TarifficatorSuccessCoordinatorImpl(
            none(), none(), contacts, noPartners, LoggedPaymentFlowAnalytics(logger), none(), logger, none(),
            { PaymentTrace.create(Dispatchers.Unconfined) }, { none() }, Dispatchers.Unconfined,
        )
        // The configuration's flags are upsale off, family invite off, contacts on and partner
        // link on, in that order. The card id is "card-1".
        coordinator.prepare(
            offer, details, params, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
            PlusPayUIPaymentConfiguration(emptySet(), false, false, true, true, "card-1", PlusPreferredPaymentFlow.DEFAULT),
        )

        coordinator.start(card)
        // Contacts is the first switched-on step to offer something, so start stops there.
        assertEquals(TarifficatorSuccessState.CollectContacts(params, card, "https://contacts.example/page", "Later"), coordinator.state.value)
        coordinator.cancel()
        // Closing contacts passes over the partner-link step, because it has no screens, and lands
        // on the success screen.
        assertEquals(TarifficatorSuccessState.Success(card, params, details), coordinator.state.value)
        coordinator.cancel()
        // Closing the success screen finishes the flow. The third field stays null.
        assertEquals(TarifficatorSuccessState.Finished(card, params, null), coordinator.state.value)
    }

    /** With the inviteToFamily experiment off, the family step is passed over without asking for its page (the page itself: PlusPayUITest). */
    @Test
    fun theFamilyStepIsPassedOverWithoutAskingForItsPageWhileTheExperimentIsOff() {
        // Every flag getter on this proxy returns a FeatureFlag whose value is false, so
        // inviteToFamily reads false.
        val experimentOff = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlusPayUIFlags::class.java)) { _, _, _ ->
            object : FeatureFlag<Boolean> { override val value = false }
        } as PlusPayUIFlags
        // Set only inside getInvite, so it shows whether the coordinator asked for the page at
        // all.
        var asked = false
        val family = object : FamilyInviteInteractor {
            override fun prepare() = Unit
            override suspend fun getInvite() = PlusPayWebFamilyInviteResult.Success("https://family.example/invite", "Not now").also { asked = true }
            override fun release() = Unit
        }
        val logger = none<Logger>()
        val coordinator = TarifficatorSuccessCoordinatorImpl(
            none(), family, none(), none(), LoggedPaymentFlowAnalytics(logger), none(), logger, none(),
            { PaymentTrace.create(Dispatchers.Unconfined) }, { experimentOff }, Dispatchers.Unconfined,
        )
        // Only the family invite step is switched on. With its experiment off, nothing stands
        // between start and the success screen.
        coordinator.prepare(
            offer, details, params, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
            PlusPayUIPaymentConfiguration(emptySet(), false, true, false, false, "card-1", PlusPreferredPaymentFlow.DEFAULT),
        )
        coordinator.start(card)

        assertEquals(TarifficatorSuccessState.Success(card, params, details), coordinator.state.value)
        assertFalse(asked)
    }

    /**
     * Creating the server sets the backend URL property. The app component must be built after
     * that to talk to this server.
     */
    private val server = lazy { PlusServer().also { System.setProperty(PlusSdk.BACKEND_URL_PROPERTY, it.url) } }
    /** The pay SDK that the app's PlusPayModule builds (no one signed in). */
    private val plusPay = lazy {
        // Touches the server first so the property is set before the pay SDK is built.
        server.value
        (AppDependencies.appComponent() as AppComponentImpl).plusPay
    }

    @After
    fun stop() {
        // Only a test that used the server has a property to clear and a server to close. The
        // first two tests never create one.
        if (server.isInitialized()) {
            System.clearProperty(PlusSdk.BACKEND_URL_PROPERTY)
            server.value.close()
        }
    }

    /** The steps over the pay SDK's upsale and partner-link services: the upsale step or else the partner-link one switched on. */
    private fun coordinatorAfterPayment(upsale: Boolean = false): TarifficatorSuccessCoordinatorImpl {
        val logger = none<Logger>()
        val pay = plusPay.value as PlusPayInternal
        val results = PaymentActivityResultManager(RuntimeEnvironment.getApplication(), "steps", StartForResultHelper.create())
        // The upsale and partner-link interactors run over the real pay SDK. The partner-link one
        // loads on Dispatchers.IO, so the state changes off the test thread.
        return TarifficatorSuccessCoordinatorImpl(
            ActivityTarifficatorUpsaleUIInteractor(pay, results, logger), none(), none(), TarifficatorLinkPartnerAccountInteractorImpl(pay, logger, Dispatchers.IO),
            LoggedPaymentFlowAnalytics(logger), none(), logger, none(), { PaymentTrace.create(Dispatchers.Unconfined) }, { none() },
            Dispatchers.Unconfined,
        ).apply {
            // The upsale flag and the partner-link flag are opposites, so exactly one of the two
            // backend-backed steps is on in each call.
            prepare(
                this@TarifficatorSuccessCoordinatorImplTest.offer, details, params, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
                PlusPayUIPaymentConfiguration(emptySet(), upsale, false, false, !upsale, "card-1", PlusPreferredPaymentFlow.DEFAULT),
            )
            start(card)
        }
    }

    /**
     * Builds the partner-link screen JSON the backend serves, with the title and linked flag
     * filled in. The colours are in light and dark pairs for the button and for its text.
     */
    private fun screen(title: String, linked: Boolean) = """{"buttonText":"Link","darkButtonColor":"#000000","darkButtonTextColor":"#FFFFFF",
        "darkIconUrl":"https://icons.example/dark.png","lightButtonColor":"#FF0000","lightButtonTextColor":"#00FF00",
        "lightIconUrl":"https://icons.example/light.png","linked":$linked,"partnerUrl":"https://partner.example/link",
        "skipText":"Not now","subtitle":"Films with Plus","title":"$title"}"""

    /** After a paid offer, the partner-link step offers the plus backend's screens of the offer's options that the user has not linked. */
    @Test
    fun theBackendsUnlinkedPartnerScreenIsTheStepAndClosingItLeadsToSuccessWithoutOneTheStepIsPassedOver() {
        val nothingOffered = coordinatorAfterPayment()
        // Until the interactor answers, the state stays Idle. Any other value is the step's
        // outcome.
        waitFor { nothingOffered.state.value != TarifficatorSuccessState.Idle }
        assertEquals(TarifficatorSuccessState.Success(card, params, details), nothingOffered.state.value)

        // The screen is stored under the option's key, so the next coordinator finds an unlinked
        // screen to offer.
        server.value.putPartnerLinkScreen("kinopoisk", screen("Link Kinopoisk", linked = false))
        val offered = coordinatorAfterPayment()
        waitFor { offered.state.value != TarifficatorSuccessState.Idle }
        // The cast fails the test if the state is anything other than the partner-link step.
        val step = offered.state.value as TarifficatorSuccessState.LinkPartnerAccount
        assertEquals("https://partner.example/link", step.linkPartnerAccountUrl)
        assertEquals(TarifficatorSuccessState.LinkPartnerAccount.ScreenParams("Link Kinopoisk", "Films with Plus"), step.screenParams)
        // The expected button params put the text colours first (light "#00FF00" green, dark
        // "#FFFFFF" white). The button colours follow (light "#FF0000" red, dark "#000000" black),
        // and the icon pair comes last.
        assertEquals(
            TarifficatorSuccessState.LinkPartnerAccount.LinkAccountsButtonParams(
                "Link", PlusThemedColor<PlusColor>(PlusColor.Color(Color.GREEN), PlusColor.Color(Color.WHITE)),
                PlusThemedColor<PlusColor>(PlusColor.Color(Color.RED), PlusColor.Color(Color.BLACK)),
                PlusThemedImage("https://icons.example/light.png", "https://icons.example/dark.png"),
            ),
            step.linkAccountsButtonParams,
        )
        assertEquals("Not now", step.skipButtonParams.text)
        // Skipping the partner-link step goes on to the success screen.
        offered.cancel()
        assertEquals(TarifficatorSuccessState.Success(card, params, details), offered.state.value)

        // An account the user has linked already is not offered again.
        server.value.putPartnerLinkScreen("kinopoisk", screen("Link Kinopoisk", linked = true))
        val linked = coordinatorAfterPayment()
        waitFor { linked.state.value != TarifficatorSuccessState.Idle }
        assertEquals(TarifficatorSuccessState.Success(card, params, details), linked.state.value)
    }

    /** After a paid offer, the upsale step suggests the composite offer that sells the plus backend's tariff upsale; rejecting it goes on. */
    @Test
    fun theBackendsTariffUpsaleIsSuggestedAsItsCompositeOfferAndRejectingItGoesOnWithoutOneTheStepIsPassedOver() {
        val nothingOffered = coordinatorAfterPayment(upsale = true)
        // With no upsale stored on the server, the upsale step offers nothing and the flow goes
        // straight to success.
        waitFor { nothingOffered.state.value != TarifficatorSuccessState.Idle }
        assertEquals(TarifficatorSuccessState.Success(card, params, details), nothingOffered.state.value)

        val familyTariff = PlusPayCompositeOffers.Offer.Tariff("family", "Plus Family", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null)
        val familyOffer = PlusPayCompositeOffers.Offer("family-month", familyTariff, emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
        // The backend now lists an offer whose tariff id "family" matches the upsale's tariffIds,
        // so the upsale can be resolved to a composite offer.
        server.value.putCompositeOffers("plus", Json.encodeToString(PlusPayCompositeOffers.serializer(), PlusPayCompositeOffers(listOf(offer, familyOffer))))
        // The first JSON is the light variant of the upsale and the second the dark one, which
        // only overrides the heading image.
        server.value.putUpsale(
            "plus",
            """{"tariff":{"title":"Plus for the family","url":"https://plus.example/family","tariffIds":["family"],"template":{"title":"Share Plus",
                "subtitle":"Up to four people","offerText":"99 ₽ more a month","acceptButtonText":"Share","rejectButtonText":"Not now",
                "benefits":["Films","Music"],"headingImageUrl":"https://images.example/light.png"}}}""",
            """{"tariff":{"template":{"headingImageUrl":"https://images.example/dark.png"}}}""",
        )
        val offered = coordinatorAfterPayment(upsale = true)
        waitFor { offered.state.value != TarifficatorSuccessState.Idle }
        val step = offered.state.value as TarifficatorSuccessState.UpsaleSuggestion
        // The suggested offer is the listed family offer marked with isUpsale = true.
        assertEquals(familyOffer.copy(isUpsale = true), step.upsale.offer)
        // Rejecting the suggestion goes on to the success screen.
        offered.rejectUpsale()
        assertEquals(TarifficatorSuccessState.Success(card, params, details), offered.state.value)
    }
}
