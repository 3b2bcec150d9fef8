package com.yandex.plus.pay.ui.core.internal.tarifficator

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.home.common.PlusContentProvider
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.config.PlusPreferredPaymentFlow
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.plusPayUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.serialization.json.Json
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
    private val component = app.component

    private val offer = PlusPayCompositeOffers.Offer(
        "plus-month",
        PlusPayCompositeOffers.Offer.Tariff("plus", "Plus", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null),
        emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"),
    )

    /** Signs the driver in through the app and gives the backend the offer with its details; answers the user's token. */
    private fun signedInWithOffer(host: FragmentActivity): String {
        Robolectric.setupContentProvider(PlusContentProvider::class.java)
        app.signInToPlus()
        plusServer.putCompositeOffers("plus", Json.encodeToString(PlusPayCompositeOffers.serializer(), PlusPayCompositeOffers(listOf(offer))))
        val details = PlusPayCompositeOfferDetails(
            PlusPayCompositeOfferDetails.Details("Plus Multi", "Music, films and cashback", null, null, null),
            emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", "then 299 ₽ a month"),
        )
        plusServer.putOfferDetails("plus-month", Json.encodeToString(PlusPayCompositeOfferDetails.serializer(), details))
        component.plusSdk(host)
        return app.token
    }

    /** Starts the SILENT flow over [host] with [card]; answers its result and the flow's screen. */
    private fun startSilent(host: ActivityController<FragmentActivity>, card: String?): Pair<Deferred<PlusPayPaymentResult>, TarifficatorFlowActivity> {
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

    private fun finish(host: FragmentActivity, flow: TarifficatorFlowActivity, result: Deferred<PlusPayPaymentResult>): PlusPayPaymentResult {
        waitFor { flow.isFinishing }
        shadowOf(host).receiveResult(flow.intent, shadowOf(flow).resultCode, shadowOf(flow).resultIntent)
        waitFor { result.isCompleted }
        return result.getCompleted()
    }

    @Test
    fun aBoundCardPaysTheOfferWithoutTheCheckoutElseTheCheckoutRunsAndADeclinedPaymentEndsInItsError() {
        val hostController = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = hostController.get()
        val token = signedInWithOffer(host)

        // The backend allows no silent payment: the checkout opens over the flow, and nothing is paid.
        val (unbound, unboundFlow) = startSilent(hostController, "card-1")
        waitFor { shadowOf(unboundFlow).peekNextStartedActivityForResult() != null }
        val checkout = shadowOf(unboundFlow).nextStartedActivityForResult.intent
        assertEquals(TarifficatorCheckoutActivity::class.java.name, checkout.component?.className)
        assertTrue(plusServer.invoiceIds().isEmpty())
        val checkoutScreen = Robolectric.buildActivity(TarifficatorCheckoutActivity::class.java, checkout).setup().get()
        waitFor { checkoutScreen.findViewById<View>(R.id.plus_pay_toolbar_close_button) != null }
        checkoutScreen.findViewById<View>(R.id.plus_pay_toolbar_close_button).performClick()
        waitFor { checkoutScreen.isFinishing }
        shadowOf(unboundFlow).receiveResult(checkout, shadowOf(checkoutScreen).resultCode, shadowOf(checkoutScreen).resultIntent)
        assertEquals(PlusPayPaymentResult.Cancel, finish(host, unboundFlow, unbound))

        // Allowed, but with no card given the offer cannot be paid silently: the checkout again.
        plusServer.bindCard(token, "card-1")
        val (cardless, cardlessFlow) = startSilent(hostController, null)
        waitFor { shadowOf(cardlessFlow).peekNextStartedActivityForResult() != null }
        assertEquals(TarifficatorCheckoutActivity::class.java.name, shadowOf(cardlessFlow).nextStartedActivityForResult.intent.component?.className)
        assertTrue(plusServer.invoiceIds().isEmpty())
        assertFalse(cardless.isCompleted)
        cardlessFlow.onBackPressedDispatcher.onBackPressed()
        assertEquals(PlusPayPaymentResult.Cancel, finish(host, cardlessFlow, cardless))

        // The flow's screen shows the payment going on while the backend's invoice for the card waits; paid, the flow ends paid.
        val (paid, flow) = startSilent(hostController, "card-1")
        waitFor { plusServer.invoiceIds().isNotEmpty() }
        assertTrue(flow.findViewById<View>(R.id.silent_loading_progress_bar).isShown)
        assertFalse(flow.findViewById<View>(R.id.silent_loading_title_text).isShown)
        plusServer.settleInvoice(plusServer.invoiceIds().single(), paid = true)
        assertEquals(offer, (finish(host, flow, paid) as PlusPayPaymentResult.Success).offer)

        // Declined, the screen keeps the offer with the reason; leaving it ends the flow with the error.
        val (declined, declinedFlow) = startSilent(hostController, "card-1")
        waitFor { plusServer.invoiceIds().size == 2 }
        plusServer.settleInvoice(plusServer.invoiceIds().last(), paid = false)
        waitFor { declinedFlow.findViewById<TextView>(R.id.silent_loading_title_text).text.toString() == "payment_declined" }
        assertEquals("Plus Multi", declinedFlow.findViewById<TextView>(R.id.silent_loading_offer_name_text).text.toString())
        assertEquals("299 ₽ now", declinedFlow.findViewById<TextView>(R.id.silent_loading_first_payment_text).text.toString())
        declinedFlow.onBackPressedDispatcher.onBackPressed()
        assertEquals(PlusPaymentFlowErrorReason.Unexpected, (finish(host, declinedFlow, declined) as PlusPayPaymentResult.Error).reason)
    }
}
