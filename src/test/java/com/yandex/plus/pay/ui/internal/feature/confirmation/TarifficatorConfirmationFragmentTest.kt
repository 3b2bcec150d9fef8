package com.yandex.plus.pay.ui.internal.feature.confirmation

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.home.common.PlusContentProvider
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.config.PlusPreferredPaymentFlow
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.plusPayUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

/**
 * The bank's 3-D Secure page of a card payment on the payment screen, in the DEFAULT flow as the app's pay UI starts it.
 * The pay UI builds its graph once a process: this class gets a process (sandbox) of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.internal.feature.confirmation"])
class TarifficatorConfirmationFragmentTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer

    /** A card whose bank checks 3-D Secure: the payment screen shows the bank's page; once it is confirmed the payment goes on and ends paid. */
    @Test
    fun aCardPaymentWhoseBankAsksFor3dsShowsItsPageAndConfirmingItEndsPaid() {
        Robolectric.setupContentProvider(PlusContentProvider::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        app.signInToPlus()
        val plus = PlusPayCompositeOffers.Offer(
            "plus-month", PlusPayCompositeOffers.Offer.Tariff("plus", "plus", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null),
            emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"),
        )
        plusServer.putCompositeOffers("plus", Json.encodeToString(PlusPayCompositeOffers.serializer(), PlusPayCompositeOffers(listOf(plus))))
        val details = PlusPayCompositeOfferDetails(
            PlusPayCompositeOfferDetails.Details("Plus", "", "", null, null), emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", ""),
        )
        plusServer.putOfferDetails("plus-month", Json.encodeToString(PlusPayCompositeOfferDetails.serializer(), details))
        plusServer.putCheck3ds("card-1")
        app.component.plusSdk(host)

        CoroutineScope(Dispatchers.Main).async {
            app.component.plusPayUI.startPayment(
                plus, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
                PlusPayUIPaymentConfiguration(emptySet(), false, false, false, false, "card-1", PlusPreferredPaymentFlow.DEFAULT), null,
            )
        }
        waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        val checkout = Robolectric.buildActivity(TarifficatorCheckoutActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        waitFor { checkout.findViewById<TextView>(R.id.pay_sdk_checkout_tarifficator_card_title)?.text?.isNotEmpty() == true }
        checkout.findViewById<View>(R.id.pay_sdk_checkout_tarifficator_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivityForResult() != null }
        val payment = Robolectric.buildActivity(TarifficatorPaymentActivity::class.java, shadowOf(checkout).nextStartedActivityForResult.intent).setup().get()

        // The invoice waits on the bank's page: the payment screen loads it.
        fun page() = payment.findViewById<WebView>(R.id.confirmation_webview)?.let { shadowOf(it).lastLoadedUrl }
        waitFor { page() != null }
        assertEquals("${plusServer.mediaBillingUrl}3ds/${plusServer.invoiceIds().single()}", page())

        // Confirmed, the page closes while the bank pays; paid, the success screen's button ends the flow paid.
        plusServer.confirm3ds(page()!!)
        waitFor { payment.findViewById<View>(R.id.confirmation_webview) == null }
        plusServer.settleInvoice(plusServer.invoiceIds().single(), paid = true)
        waitFor { payment.findViewById<View>(R.id.success_button) != null }
        payment.findViewById<View>(R.id.success_button).performClick()
        waitFor { payment.isFinishing }
        val result = TarifficatorPaymentActivity.TarifficatorPaymentContract(payment, "", false)
            .parseResult(shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        assertTrue(result is TarifficatorPaymentResultInternal.Success)
        assertEquals("plus-month", (result as TarifficatorPaymentResultInternal.Success).paymentParams?.offer?.positionId)
    }
}
