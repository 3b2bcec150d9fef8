package com.yandex.plus.pay.ui.internal.feature.linkaccount

import android.content.Intent
import android.view.View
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
import com.yandex.plus.pay.ui.core.plusPayUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

/**
 * The partner-account screen after a paid offer in the DEFAULT flow, as the app's pay UI starts it.
 * The pay UI builds its graph once a process: this class gets a process (sandbox) of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.internal.feature.linkaccount"])
class LinkPartnerAccountFragmentTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer

    /** The backend's partner screen for the paid offer's option shows its texts; its link button opens the partner's page, its skip goes on to the success screen. */
    @Test
    fun aPaidOptionsPartnerScreenShowsTheBackendsTextsOpensThePartnersLinkAndSkipGoesOnToSuccess() {
        Robolectric.setupContentProvider(PlusContentProvider::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        app.signInToPlus()
        val option = PlusPayCompositeOffers.Offer.Option("kp", "kinopoisk", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null)
        val plus = PlusPayCompositeOffers.Offer(
            "plus-month", PlusPayCompositeOffers.Offer.Tariff("plus", "plus", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null),
            listOf(option), PlusPayCompositeOffers.Offer.Meta("plus", "batch"),
        )
        plusServer.putCompositeOffers("plus", Json.encodeToString(PlusPayCompositeOffers.serializer(), PlusPayCompositeOffers(listOf(plus))))
        val details = PlusPayCompositeOfferDetails(
            PlusPayCompositeOfferDetails.Details("Plus", "", "", null, null), emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("299 ₽ now", ""),
        )
        plusServer.putOfferDetails("plus-month", Json.encodeToString(PlusPayCompositeOfferDetails.serializer(), details))
        plusServer.putPartnerLinkScreen(
            "kinopoisk",
            """{"buttonText":"Link","darkButtonColor":"#000000","darkButtonTextColor":"#FFFFFF","darkIconUrl":"${plusServer.url}/dark.png",
                "lightButtonColor":"#FF0000","lightButtonTextColor":"#00FF00","lightIconUrl":"${plusServer.url}/light.png","linked":false,
                "partnerUrl":"https://partner.example/link","skipText":"Not now","subtitle":"Films with Plus","title":"Link Kinopoisk"}""",
        )
        app.component.plusSdk(host)

        CoroutineScope(Dispatchers.Main).async {
            app.component.plusPayUI.startPayment(
                plus, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
                PlusPayUIPaymentConfiguration(emptySet(), false, false, false, true, "card-1", PlusPreferredPaymentFlow.DEFAULT), null,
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

        // Paid, the payment screen shows the backend's partner screen.
        fun text(id: Int) = payment.findViewById<TextView>(id)?.text?.toString()
        waitFor { !text(R.id.screen_title).isNullOrEmpty() }
        assertEquals(
            listOf("Link Kinopoisk", "Films with Plus", "Link", "Not now"),
            listOf(R.id.screen_title, R.id.screen_subtitle, R.id.link_accounts_button, R.id.skip_button).map(::text),
        )

        // Its link button opens the partner's page.
        payment.findViewById<View>(R.id.link_accounts_button).performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://partner.example/link", opened.dataString)

        // Skipped, the step goes on to the success screen, whose button ends the flow.
        payment.findViewById<View>(R.id.skip_button).performClick()
        waitFor { payment.findViewById<View>(R.id.success_button) != null }
        payment.findViewById<View>(R.id.success_button).performClick()
        waitFor { payment.isFinishing }
    }
}
