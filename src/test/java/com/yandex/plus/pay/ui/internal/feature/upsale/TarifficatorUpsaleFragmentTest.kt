package com.yandex.plus.pay.ui.internal.feature.upsale

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * The upsale screen after a paid offer in the DEFAULT flow, as the app's pay UI starts it.
 * The pay UI builds its graph once a process: this class gets a process (sandbox) of its own, apart from PlusPayUITest's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.internal.feature.upsale"])
class TarifficatorUpsaleFragmentTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer
    private val component = app.component

    private fun offer(id: String, tariff: String) = PlusPayCompositeOffers.Offer(
        id, PlusPayCompositeOffers.Offer.Tariff(tariff, tariff, PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null),
        emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"),
    )

    /** After a paid offer the backend's upsale shows: its texts and benefits; accepting it pays the upsale's offer with the same card on a payment screen of its own, which offers no upsale again and ends paid. */
    @Test
    fun aPaidOffersUpsaleShowsItsScreenAndAcceptingItPaysTheUpsalesOfferWithTheSameCardToItsSuccessWithoutASecondUpsale() {
        Robolectric.setupContentProvider(PlusContentProvider::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        app.signInToPlus()
        val plus = offer("plus-month", "plus")
        plusServer.putCompositeOffers("plus", Json.encodeToString(PlusPayCompositeOffers.serializer(), PlusPayCompositeOffers(listOf(plus, offer("family-month", "family")))))
        val details = PlusPayCompositeOfferDetails(
            PlusPayCompositeOfferDetails.Details("Plus", "", "", null, null), emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", ""),
        )
        plusServer.putOfferDetails("plus-month", Json.encodeToString(PlusPayCompositeOfferDetails.serializer(), details))
        plusServer.putUpsale(
            "plus",
            """{"tariff":{"title":"Plus for the family","url":"${plusServer.url}/family","tariffIds":["family"],"template":{"title":"Share Plus",
                "subtitle":"Up to four people","offerText":"99 ₽ more a month","acceptButtonText":"Share","rejectButtonText":"Not now",
                "benefits":["Films","Music"],"headingImageUrl":"${plusServer.url}/family.png"}}}""",
            """{"tariff":{"template":{"headingImageUrl":"${plusServer.url}/family-dark.png"}}}""",
        )
        component.plusSdk(host)

        // The checkout pays the offer with a preset card; once its invoice is paid, the payment screen shows the upsale.
        CoroutineScope(Dispatchers.Main).async {
            component.plusPayUI.startPayment(
                plus, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
                PlusPayUIPaymentConfiguration(emptySet(), true, false, false, false, "card-1", PlusPreferredPaymentFlow.DEFAULT), null,
            )
        }
        waitFor { shadowOf(host).peekNextStartedActivityForResult() != null }
        val checkout = Robolectric.buildActivity(TarifficatorCheckoutActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
        waitFor { checkout.findViewById<TextView>(R.id.pay_sdk_checkout_tarifficator_card_title)?.text?.isNotEmpty() == true }
        checkout.findViewById<View>(R.id.pay_sdk_checkout_tarifficator_button).performClick()
        waitFor { shadowOf(checkout).peekNextStartedActivityForResult() != null }
        val payment = Robolectric.buildActivity(TarifficatorPaymentActivity::class.java, shadowOf(checkout).nextStartedActivityForResult.intent).setup().get()
        waitFor { plusServer.invoiceIds().isNotEmpty() }
        plusServer.settleInvoice(plusServer.invoiceIds().single(), paid = true)
        fun text(id: Int) = payment.findViewById<TextView>(id)?.text?.toString()
        waitFor { !text(R.id.upsale_title).isNullOrEmpty() }
        assertEquals(
            listOf("Share Plus", "Up to four people", "99 ₽ more a month", "Share", "Not now"),
            listOf(R.id.upsale_title, R.id.upsale_subtitle, R.id.upsale_offer_text, R.id.upsale_accept_button, R.id.upsale_reject_button).map(::text),
        )
        assertEquals(2, payment.findViewById<RecyclerView>(R.id.upsale_benefits_recycler).adapter?.itemCount)

        payment.findViewById<View>(R.id.upsale_accept_button).performClick()
        waitFor { shadowOf(payment).peekNextStartedActivityForResult() != null }
        val upsaleIntent = shadowOf(payment).nextStartedActivityForResult.intent
        val upsalePayment = Robolectric.buildActivity(TarifficatorPaymentActivity::class.java, upsaleIntent).setup().get()
        assertEquals("family-month", upsalePayment.args.offer.positionId)
        assertEquals("card-1", upsalePayment.args.configuration.paymentMethodId)
        waitFor { plusServer.invoiceIds().size == 2 }
        assertFalse(payment.isFinishing)

        // The upsale's own payment offers no upsale again: once its invoice is paid it shows the success screen, whose
        // button ends it paid, and the first payment screen ends paid with the upsale's offer.
        plusServer.settleInvoice(plusServer.invoiceIds().last(), paid = true)
        waitFor { upsalePayment.findViewById<View>(R.id.success_button) != null || upsalePayment.findViewById<View>(R.id.upsale_title) != null }
        assertNull(upsalePayment.findViewById<View>(R.id.upsale_title))
        upsalePayment.findViewById<View>(R.id.success_button).performClick()
        waitFor { upsalePayment.isFinishing }
        shadowOf(payment).receiveResult(upsaleIntent, shadowOf(upsalePayment).resultCode, shadowOf(upsalePayment).resultIntent)
        waitFor { payment.isFinishing }
        val result = TarifficatorPaymentActivity.TarifficatorPaymentContract(payment, "", false)
            .parseResult(shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        assertEquals("family-month", (result as TarifficatorPaymentResultInternal.Success).paymentParams?.offer?.positionId)
    }
}
