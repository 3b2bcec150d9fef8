package com.yandex.plus.pay.ui.internal.feature.contacts

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.home.common.PlusContentProvider
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

/**
 * The contacts page after a paid offer in the DEFAULT flow, as the app's pay UI starts it.
 * The pay UI builds its graph once a process: this class gets a process (sandbox) of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.internal.feature.contacts"])
class CollectContactsFragmentTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer

    /** The backend's contacts page loads as the user, shows once it says it is loaded, and its SUCCESS goes on to the success screen. */
    @Test
    fun theBackendsContactsPageLoadsAsTheUserShowsOnceLoadedAndItsSuccessGoesOnToTheSuccessScreen() {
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
        plusServer.putContactsPage(app.token, "${plusServer.url}/contacts", "Later")
        app.component.plusSdk(host)

        CoroutineScope(Dispatchers.Main).async {
            app.component.plusPayUI.startPayment(
                plus, PlusPayPaymentAnalyticsParams(null, null, null, null, null, null, emptyMap()),
                PlusPayUIPaymentConfiguration(emptySet(), false, false, true, false, "card-1", PlusPreferredPaymentFlow.DEFAULT), null,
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

        // Paid, the payment screen loads the backend's contacts page as the user, behind the progress until it is loaded.
        waitFor { payment.findViewById<WebView>(R.id.family_web_view)?.let { shadowOf(it).lastLoadedUrl } != null }
        val page = payment.findViewById<WebView>(R.id.family_web_view)
        assertEquals("${plusServer.url}/contacts", shadowOf(page).lastLoadedUrl)
        assertEquals("OAuth ${app.token}", shadowOf(page).lastAdditionalHttpHeaders["Authorization"])
        assertEquals("Later", payment.findViewById<Button>(R.id.family_skip_button).text.toString())
        val bridge = shadowOf(page).getJavascriptInterface("__plusSDKMobileCompat") as PlusHomeJSInterface
        bridge.onMessage("""{"type":"STATE","data":{"status":"loaded"}}""")
        waitFor { page.visibility == View.VISIBLE }

        // The page's SUCCESS goes on to the success screen.
        bridge.onMessage("""{"type":"SUCCESS"}""")
        waitFor { payment.findViewById<View>(R.id.success_button) != null }
        payment.findViewById<View>(R.id.success_button).performClick()
        waitFor { payment.isFinishing }
    }
}
