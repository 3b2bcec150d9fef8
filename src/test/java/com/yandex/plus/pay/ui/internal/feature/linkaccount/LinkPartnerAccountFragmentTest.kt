package com.yandex.plus.pay.ui.internal.feature.linkaccount

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.endOnTheSuccessScreen
import com.yandex.plus.pay.ui.core.payOnCheckout
import com.yandex.plus.pay.ui.core.payTheInvoice
import com.yandex.plus.pay.ui.core.plusOffer
import com.yandex.plus.pay.ui.core.signedInWithOffers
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
        val option = PlusPayCompositeOffers.Offer.Option("kp", "kinopoisk", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null)
        val plus = plusOffer(options = listOf(option))
        val host = app.signedInWithOffers(listOf(plus)) {
            putPartnerLinkScreen(
                "kinopoisk",
                """{"buttonText":"Link","darkButtonColor":"#000000","darkButtonTextColor":"#FFFFFF","darkIconUrl":"${plusServer.url}/dark.png",
                    "lightButtonColor":"#FF0000","lightButtonTextColor":"#00FF00","lightIconUrl":"${plusServer.url}/light.png","linked":false,
                    "partnerUrl":"https://partner.example/link","skipText":"Not now","subtitle":"Films with Plus","title":"Link Kinopoisk"}""",
            )
        }.get()
        val payment = app.component.payOnCheckout(host, plus, linkPartner = true)
        plusServer.payTheInvoice()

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
        payment.endOnTheSuccessScreen()
    }
}
