package com.yandex.plus.pay.ui.core

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yandex.payment.sdk.ui.preselect.PreselectActivity
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import com.yandex.plus.pay.adapter.api.AnalyticsContext
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R
import uiflags.PlusPayUiFlagsProvider

/** A composite offer's payment through the pay UI SDK: the DEFAULT flow (the checkout, then its payment screen) as the plus SDK's pay adapter starts it, a preset card's payment through the backend's invoice to the success screen and the user's Plus status, a declined one's error screen and its retry, the family invite page after a paid offer (the SILENT flow: SilentPaymentFlowTest). */
@RunWith(RobolectricTestRunner::class)
class PlusPayUITest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer
    private val component = app.component

    private val offer = PlusPayCompositeOffers.Offer(
        "plus-month",
        PlusPayCompositeOffers.Offer.Tariff("plus", "Plus", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null),
        emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"),
    )

    /** Signs the driver in through the app, gives the stand-in the offer and its details, and answers the host screen and the app's pay adapter with the offer it lists. */
    private fun signedInWithOffer(): Triple<ActivityController<FragmentActivity>, PlusPaySdkAdapter, PlusPaySdkAdapter.CompositeOffer> {
        val details = PlusPayCompositeOfferDetails(
            PlusPayCompositeOfferDetails.Details("Plus Multi", "Music, films and cashback", "For a month", null, null),
            emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", "then 299 ₽ a month"),
            PlusPayCompositeOfferDetails.SuccessScreen("Plus is yours", "Music, films and cashback are on"),
        )
        val host = app.signedInWithOffers(listOf(offer), details = details)
        val adapter = component.plusSdk(host.get()).getPaySdkAdapter()
        val offers = runBlocking { adapter.getCompositeOffers("plus", "", emptyList(), { it }, PaymentTrace.create(Dispatchers.Unconfined)) }
        return Triple(host, adapter, offers.getCompositeOffers().single())
    }

    private fun pay(adapter: PlusPaySdkAdapter, compositeOffer: PlusPaySdkAdapter.CompositeOffer) = CoroutineScope(Dispatchers.Main).async {
        adapter.startCompositePayment(compositeOffer, AnalyticsContext("map", "plus", null, null), PaymentTrace.create(Dispatchers.Unconfined))
    }

    /** Starts the DEFAULT flow with a preset card over [host] and pays in its checkout: the payment screen opens. */
    private fun payWithPresetCard(host: FragmentActivity) = component.payOnCheckout(host, offer, emptySet(), true, true, true, true)

    @Test
    fun theCheckoutShowsTheBackendsOfferItsPaymentEndsAtTheCancelledCardChoiceClosingItAPresetCardPaysItsInvoiceToTheSuccessScreenADeclinedOneShowsTheErrorScreenWhoseRetryPaysThroughTheFamilyInvitePageAndASignedOutUserGetsNoScreen() {
        // The backend puts every user of the service in the pay UI's family invite experiment; the pay SDK reads it for the pay UI.
        plusServer.putExperiment("zapravki", 201, listOf("""{"mobile_invite_to_family_paySDK_test":true}"""))
        val (hostController, adapter, compositeOffer) = signedInWithOffer()
        val host = hostController.get()
        waitFor { (component.plusPayUI as PlusPayUiFlagsProvider).flags.inviteToFamily.value == true }

        val result = pay(adapter, compositeOffer)
        waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(TarifficatorCheckoutActivity::class.java.name, started.intent.component?.className)
        val checkout = Robolectric.buildActivity(TarifficatorCheckoutActivity::class.java, started.intent).setup().get()
        waitFor { checkout.findViewById<TextView>(R.id.pay_sdk_checkout_tarifficator_card_title)?.text?.isNotEmpty() == true }
        assertEquals("Plus Multi", checkout.findViewById<TextView>(R.id.pay_sdk_checkout_tarifficator_card_title).text.toString())
        assertEquals("299 ₽ now", checkout.findViewById<TextView>(R.id.pay_sdk_checkout_tarifficator_button_top_text).text.toString())

        // Paying opens the payment screen; the offer has no card yet, so it opens the payment SDK's method list over it.
        // Leaving the list cancels: the payment hands a cancel back and the checkout stays.
        checkout.findViewById<View>(R.id.pay_sdk_checkout_tarifficator_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivityForResult() != null }
        val paymentIntent = shadowOf(checkout).nextStartedActivityForResult
        assertEquals(TarifficatorPaymentActivity::class.java.name, paymentIntent.intent.component?.className)
        val payment = Robolectric.buildActivity(TarifficatorPaymentActivity::class.java, paymentIntent.intent).setup().get()
        waitFor { shadowOf(payment).peekNextStartedActivityForResult() != null }
        val methodList = shadowOf(payment).nextStartedActivityForResult.intent
        assertEquals(PreselectActivity::class.java.name, methodList.component?.className)
        shadowOf(payment).receiveResult(methodList, Activity.RESULT_CANCELED, null)
        val paymentResult = payment.result()
        assertEquals(PlusPayPaymentType.Native(null), (paymentResult as TarifficatorPaymentResultInternal.Cancel).paymentType)
        assertEquals("plus-month", paymentResult.paymentParams?.offer?.positionId)
        shadowOf(checkout).receiveResult(paymentIntent.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        ShadowLooper.idleMainLooper()
        assertFalse(checkout.isFinishing)

        checkout.findViewById<View>(R.id.plus_pay_toolbar_close_button).performClick()
        ShadowLooper.idleMainLooper()
        shadowOf(host).receiveResult(started.intent, shadowOf(checkout).resultCode, shadowOf(checkout).resultIntent)
        waitFor { result.isCompleted }
        assertEquals(PlusPaySdkAdapter.PaymentResult.Cancelled, result.getCompleted())

        // With a preset card, paying in the checkout runs the card payment: the backend makes the offer's invoice, and
        // once it is paid the payment screen shows the offer's success screen, whose button ends the flow paid with that card.
        hostController.pause().resume()
        val cardPayment = payWithPresetCard(host)
        waitFor { plusServer.invoiceIds().isNotEmpty() }
        // While the invoice waits, the payment screen shows the loading screen with the order's processing text.
        waitFor { cardPayment.findViewById<TextView>(R.id.loading_title)?.text?.isNotEmpty() == true }
        assertEquals("Processing your order", cardPayment.findViewById<TextView>(R.id.loading_title).text.toString())
        assertFalse(cardPayment.isFinishing)
        plusServer.settleInvoice(plusServer.invoiceIds().single(), paid = true)
        waitFor { cardPayment.findViewById<TextView>(R.id.success_title)?.text?.isNotEmpty() == true }
        assertEquals("Plus is yours", cardPayment.findViewById<TextView>(R.id.success_title).text.toString())
        assertEquals("Music, films and cashback are on", cardPayment.findViewById<TextView>(R.id.success_text).text.toString())
        // The paid tariff is the user's: the pay SDK reads their status again.
        waitFor { component.plusPay.getSubscriptionStatus() == SubscriptionStatus.SUBSCRIPTION_PLUS }
        assertFalse(cardPayment.isFinishing)
        val cardResult = cardPayment.endOnTheSuccessScreen()
        assertEquals(PlusPayPaymentType.Native("card-1"), (cardResult as TarifficatorPaymentResultInternal.Success).paymentType)

        // A declined card shows the error screen with the failure's text; retrying pays the offer again with the same
        // card: a new invoice, and once it is paid, the success screen.
        hostController.pause().resume()
        val declined = payWithPresetCard(host)
        waitFor { plusServer.invoiceIds().size == 2 }
        plusServer.settleInvoice(plusServer.invoiceIds().last(), paid = false)
        waitFor { declined.findViewById<TextView>(R.id.error_title)?.text?.isNotEmpty() == true }
        assertEquals("The payment did not go through", declined.findViewById<TextView>(R.id.error_title).text.toString())
        assertEquals("Try again or pay with another card", declined.findViewById<TextView>(R.id.error_text).text.toString())
        assertEquals("Try again", declined.findViewById<TextView>(R.id.pay_sdk_error_primary_button).text.toString())
        assertEquals("Pay with another card", declined.findViewById<TextView>(R.id.pay_sdk_error_secondary_button).text.toString())
        assertFalse(declined.isFinishing)

        // Now the backend offers the user its family invite page too: once paid, the payment screen shows it, loaded as the
        // user; the page's READY through its bridge shows it in place of the progress, and its skip goes on to the success screen.
        val token = app.token
        plusServer.putFamilyInvitePage(token, "${plusServer.url}/family", "Not now")
        declined.findViewById<View>(R.id.pay_sdk_error_primary_button).performClick()
        waitFor { plusServer.invoiceIds().size == 3 }
        plusServer.settleInvoice(plusServer.invoiceIds().last(), paid = true)
        waitFor { declined.findViewById<WebView>(R.id.family_web_view) != null }
        val familyPage = declined.findViewById<WebView>(R.id.family_web_view)
        waitFor { shadowOf(familyPage).lastLoadedUrl != null }
        assertEquals("${plusServer.url}/family", shadowOf(familyPage).lastLoadedUrl)
        assertEquals("OAuth $token", shadowOf(familyPage).lastAdditionalHttpHeaders["Authorization"])
        val skip = declined.findViewById<Button>(R.id.family_skip_button)
        assertEquals("Not now", skip.text.toString())
        assertEquals(View.GONE, familyPage.visibility)
        assertEquals(View.VISIBLE, declined.findViewById<View>(R.id.family_progress_bar).visibility)
        (shadowOf(familyPage).getJavascriptInterface("__plusSDKMobileCompat") as PlusHomeJSInterface).onMessage("""{"type":"READY"}""")
        waitFor { familyPage.visibility == View.VISIBLE }
        assertEquals(View.GONE, declined.findViewById<View>(R.id.family_progress_bar).visibility)
        skip.performClick()
        waitFor { declined.findViewById<TextView>(R.id.success_title)?.text?.isNotEmpty() == true }
        assertFalse(declined.isFinishing)

        // Signed out, the payment ends before any screen opens.
        runBlocking { component.authManager().logout(true) }
        waitFor { component.plusAccountProvider.accountState.value == UserState.Unauthorized }
        val unauthorized = pay(adapter, compositeOffer)
        waitFor { unauthorized.isCompleted }
        assertEquals(
            PlusPaySdkAdapter.PaymentFlowErrorReason.Unauthorized,
            (unauthorized.getCompleted() as PlusPaySdkAdapter.PaymentResult.Error).reason,
        )
        assertNull(shadowOf(host).peekNextStartedActivityForResult())
    }
}
