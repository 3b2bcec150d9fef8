package com.yandex.plus.pay.ui.internal.feature.contacts

import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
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
        val plus = plusOffer()
        val host = app.signedInWithOffers(listOf(plus)) { putContactsPage(app.token, "${plusServer.url}/contacts", "Later") }.get()
        val payment = app.component.payOnCheckout(host, plus, contacts = true)
        plusServer.payTheInvoice()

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
        payment.endOnTheSuccessScreen()
    }
}
