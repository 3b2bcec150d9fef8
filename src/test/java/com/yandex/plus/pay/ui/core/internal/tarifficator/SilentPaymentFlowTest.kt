package com.yandex.plus.pay.ui.core.internal.tarifficator

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.config.PlusPreferredPaymentFlow
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.plusPayUI
import com.yandex.plus.pay.ui.core.signedInWithOffers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import payresult.PlusPayPaymentResult
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

/**
 * The pay UI's SILENT flow: a card offer paid at once with the given card when the backend allows it, else the checkout.
 * The pay UI builds its graph once a process: this class gets a process (sandbox) of its own, apart from PlusPayUITest's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.core.internal.di"])
class SilentPaymentFlowTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer

    @Test
    fun aBoundCardPaysTheOfferWithoutTheCheckoutElseTheCheckoutRuns() {
        val silent = SilentFlow(app)
        val token = silent.signedInWithOffer()

        // The backend allows no silent payment: the checkout opens over the flow, and nothing is paid.
        val (unbound, unboundFlow) = silent.start("card-1")
        waitFor { shadowOf(unboundFlow).peekNextStartedActivityForResult() != null }
        val checkout = shadowOf(unboundFlow).nextStartedActivityForResult.intent
        assertEquals(TarifficatorCheckoutActivity::class.java.name, checkout.component?.className)
        assertTrue(plusServer.invoiceIds().isEmpty())
        val checkoutScreen = Robolectric.buildActivity(TarifficatorCheckoutActivity::class.java, checkout).setup().get()
        waitFor { checkoutScreen.findViewById<View>(R.id.plus_pay_toolbar_close_button) != null }
        checkoutScreen.findViewById<View>(R.id.plus_pay_toolbar_close_button).performClick()
        waitFor { checkoutScreen.isFinishing }
        shadowOf(unboundFlow).receiveResult(checkout, shadowOf(checkoutScreen).resultCode, shadowOf(checkoutScreen).resultIntent)
        assertEquals(PlusPayPaymentResult.Cancel, silent.finish(unboundFlow, unbound))

        // Allowed, but with no card given the offer cannot be paid silently: the checkout again.
        plusServer.bindCard(token, "card-1")
        val (cardless, cardlessFlow) = silent.start(null)
        waitFor { shadowOf(cardlessFlow).peekNextStartedActivityForResult() != null }
        assertEquals(TarifficatorCheckoutActivity::class.java.name, shadowOf(cardlessFlow).nextStartedActivityForResult.intent.component?.className)
        assertTrue(plusServer.invoiceIds().isEmpty())
        assertFalse(cardless.isCompleted)
        cardlessFlow.onBackPressedDispatcher.onBackPressed()
        assertEquals(PlusPayPaymentResult.Cancel, silent.finish(cardlessFlow, cardless))
        silent.host.pause().stop().destroy()
    }
}

/** The SILENT flow as the app starts it: the driver signed in through the app, the backend's offer, a host screen. */
internal class SilentFlow(private val app: AppWithPlusServer) {
    private val plusServer = app.plusServer
    private val component = app.component
    lateinit var host: ActivityController<FragmentActivity>

    val offer = PlusPayCompositeOffers.Offer(
        "plus-month",
        PlusPayCompositeOffers.Offer.Tariff("plus", "Plus", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null),
        emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"),
    )

    /** Signs the driver in through the app and gives the backend the offer with its details; answers the user's token. */
    fun signedInWithOffer(): String {
        val details = PlusPayCompositeOfferDetails(
            PlusPayCompositeOfferDetails.Details("Plus Multi", "Music, films and cashback", null, null, null),
            emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", "then 299 ₽ a month"),
            PlusPayCompositeOfferDetails.SuccessScreen("Plus Multi is yours", "Music, films and cashback are on"),
        )
        host = app.signedInWithOffers(listOf(offer), details = details)
        return app.token
    }

    /** Starts the SILENT flow over the host with [card]; answers its result and the flow's screen. */
    fun start(card: String?): Pair<Deferred<PlusPayPaymentResult>, TarifficatorFlowActivity> {
        host.pause().resume()
        val result = CoroutineScope(Dispatchers.Main).async {
            component.plusPayUI.startPayment(
                offer, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
                PlusPayUIPaymentConfiguration(emptySet(), false, false, false, false, card, PlusPreferredPaymentFlow.SILENT), null,
            )
        }
        waitFor { shadowOf(host.get()).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(host.get()).nextStartedActivityForResult.intent
        return result to Robolectric.buildActivity(TarifficatorFlowActivity::class.java, intent).setup().get()
    }

    /** Signed in with the offer, starts the SILENT flow with the bound card "card-1"; answers its result and screen once the backend's invoice for it waits. */
    fun startWithBoundCard(): Pair<Deferred<PlusPayPaymentResult>, TarifficatorFlowActivity> {
        plusServer.bindCard(signedInWithOffer(), "card-1")
        return start("card-1").also { waitFor { plusServer.invoiceIds().isNotEmpty() } }
    }

    fun finish(flow: TarifficatorFlowActivity, result: Deferred<PlusPayPaymentResult>): PlusPayPaymentResult {
        waitFor { flow.isFinishing }
        shadowOf(host.get()).receiveResult(flow.intent, shadowOf(flow).resultCode, shadowOf(flow).resultIntent)
        waitFor { result.isCompleted }
        return result.getCompleted()
    }
}
