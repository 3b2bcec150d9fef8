package com.yandex.plus.pay.ui.internal.feature.upsale

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.yandex.plus.pay.api.model.PlusPayLegalInfo
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.payOnCheckout
import com.yandex.plus.pay.ui.core.payTheInvoice
import com.yandex.plus.pay.ui.core.plusOffer
import com.yandex.plus.pay.ui.core.result
import com.yandex.plus.pay.ui.core.signedInWithOffers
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

    /** After a paid offer the backend's upsale shows: its texts and benefits; accepting it pays the upsale's offer with the same card on a payment screen of its own, which offers no upsale again and ends paid. */
    @Test
    fun aPaidOffersUpsaleShowsItsScreenAndAcceptingItPaysTheUpsalesOfferWithTheSameCardToItsSuccessWithoutASecondUpsale() {
        val plus = plusOffer()
        val host = app.signedInWithOffers(listOf(plus, plusOffer("family-month", "family"))) {
            putUpsale(
                "plus",
                """{"tariff":{"title":"Plus for the family","url":"${plusServer.url}/family","tariffIds":["family"],"template":{"title":"Share Plus",
                    "subtitle":"Up to four people","offerText":"99 ₽ more a month","acceptButtonText":"Share","rejectButtonText":"Not now",
                    "benefits":["Films","Music"],"headingImageUrl":"${plusServer.url}/family.png"}}}""",
                """{"tariff":{"template":{"headingImageUrl":"${plusServer.url}/family-dark.png"}}}""",
            )
        }.get()

        // The checkout pays the offer with a preset card; once its invoice is paid, the payment screen shows the upsale.
        val payment = component.payOnCheckout(host, plus, upsales = true)
        plusServer.payTheInvoice()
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
        val result = payment.result()
        assertEquals("family-month", (result as TarifficatorPaymentResultInternal.Success).paymentParams?.offer?.positionId)
    }

    /** The upsale's legal text shows each of its placeholders as its link, a placeholder that comes twice too (a process of its own). */
    @Test
    @Config(instrumentedPackages = ["com.yandex.plus.pay.ui.core.internal.utils"])
    fun theUpsalesLegalTextShowsAPlaceholderThatComesTwiceAsItsLinkBothTimes() {
        val plus = plusOffer()
        val family = plusOffer("family-month", "family")
        val legal = PlusPayLegalInfo("Read {{terms}}. Paying, you accept {{terms}}.", listOf(PlusPayLegalInfo.Item.Link("terms", "the terms of use", "${plusServer.url}/terms")))
        val details = PlusPayCompositeOfferDetails(
            PlusPayCompositeOfferDetails.Details("Plus", "", "", null, null), emptyList(), legal, PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", ""),
        )
        val host = app.signedInWithOffers(listOf(plus, family), listOf(plus, family), details) {
            putUpsale(
                "plus",
                """{"tariff":{"title":"Plus for the family","url":"${plusServer.url}/family","tariffIds":["family"],"template":{"title":"Share Plus",
                    "subtitle":"Up to four people","offerText":"99 ₽ more a month","acceptButtonText":"Share","rejectButtonText":"Not now",
                    "benefits":["Films","Music"],"headingImageUrl":"${plusServer.url}/family.png"}}}""",
                """{"tariff":{"template":{"headingImageUrl":"${plusServer.url}/family-dark.png"}}}""",
            )
        }.get()

        val payment = component.payOnCheckout(host, plus, upsales = true)
        plusServer.payTheInvoice()
        waitFor { payment.findViewById<TextView>(R.id.upsale_legals_text)?.text?.isNotEmpty() == true }
        val legals = payment.findViewById<TextView>(R.id.upsale_legals_text).text as Spanned
        assertEquals("Read the terms of use. Paying, you accept the terms of use.", legals.toString())
        assertEquals(listOf(5, 42), legals.getSpans(0, legals.length, ClickableSpan::class.java).map(legals::getSpanStart).sorted())
    }
}
