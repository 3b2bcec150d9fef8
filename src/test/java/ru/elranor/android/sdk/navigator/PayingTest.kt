/*
 * Drives two payment flows from a station pin on the map through the checkout to the fuelling
 * state. In one, the card needs a bank check confirmed through the server's check page; in the
 * other, the paying screen shows a barcode that the server then marks as scanned. The shared
 * helper sets up the station, the card and the chosen payment method on the server, opens the
 * payment screen from the order sheet and taps pay. Both tests then wait on the paying view
 * model's state and advance the main looper until the flow closes.
 */
package ru.elranor.android.sdk.navigator

import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import navigation.PayingViewState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.view.activities.BarcodeActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.paying.PayingFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.validation.ValidateFragmentDialog
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebView as SdkWebView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.view.main.orderSheetOf
import ru.yandex.mobile.gasstations.view.main.payFromTheSheet
import ru.yandex.mobile.gasstations.view.main.tapStationPin

/** Paying an order made from the map with a card whose bank asks for its 3-D Secure check. */
@RunWith(RobolectricTestRunner::class)
class PayingTest {

    private val signedIn = SignedInApp()
    private val server = signedIn.station

    @After
    fun tearDown() = signedIn.close()

    @Test
    fun anOrderTheBankChecksShowsTheCheckPageAndGoesOnOnceTheCheckIsConfirmed() {
        // Marks card c3ds, which the helper registers and selects, as one whose payments stop at
        // the bank check.
        server.putCardCheck("c3ds")
        val activity = payOnTheCheckout(objectType = 0)
        val fragments = { activity.supportFragmentManager.fragments }

        // The order waits in its check: the paying screen opens the check, which shows the bank's page.
        val check = { fragments().filterIsInstance<ValidateFragmentDialog>().singleOrNull()?.view }
        // Reads the URL last loaded into the check's web view through its Robolectric shadow; it
        // stays null while the dialog or the page is missing.
        val page = { check()?.findViewById<SdkWebView>(R.id.tankerWebViewInternal)?.let { shadowOf(it).lastLoadedUrl } }
        waitFor(15_000) { page() != null }
        assertTrue(page(), page()!!.startsWith("${server.url}3ds?orderId="))
        // Everything after orderId= is taken as the order id; for example, a page of <server
        // url>3ds?orderId=abc gives abc.
        val orderId = page()!!.substringAfter("orderId=")
        val paying = fragments().filterIsInstance<PayingFragmentDialog>().single().viewModel

        // The user confirms on the bank's page (its form's post).
        (URL("${server.url}3ds/confirm").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            // doOutput must be set before outputStream is requested, or HttpURLConnection refuses
            // to give a body stream.
            doOutput = true
            outputStream.use { it.write("orderId=$orderId".toByteArray()) }
            // Reading responseCode sends the request and waits for the answer, after the body has
            // been written and closed by use.
            assertEquals(200, responseCode)
        }
        waitFor(15_000) { check()?.findViewById<TextView>(R.id.status)?.text?.toString() == "Payment in progress…" }
        waitFor(15_000) { paying.viewState.value is PayingViewState.Fueling }
        // The fuelling shows for a second before the flow closes: the looper's clock is moved on.
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); check() == null }
    }

    @Test
    fun atAStationPaidByBarcodeThePayingScreenOpensTheOrdersBarcodeAndGoesOnOnceItIsScanned() {
        val activity = payOnTheCheckout(objectType = 4)
        val paying = { activity.supportFragmentManager.fragments.filterIsInstance<PayingFragmentDialog>().singleOrNull()?.view }
        waitFor(15_000) { paying()?.findViewById<View>(R.id.barcodeFrame)?.visibility == View.VISIBLE }
        paying()!!.findViewById<View>(R.id.barcodeFrame).performClick()
        // Peeking lets the wait repeat without consuming the intent; the next line then takes it
        // to read the barcode extra.
        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == BarcodeActivity::class.java.name }
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra(BarcodeActivity.KEY_BARCODE)!!.isNotBlank())

        // The pay desk scans the barcode: the order goes on to its fuelling, and the payment flow closes.
        val viewModel = activity.supportFragmentManager.fragments.filterIsInstance<PayingFragmentDialog>().single().viewModel
        // The order id comes from the paying state, so the scan targets the order that this flow
        // created.
        server.scanBarcode(viewModel.viewState.value!!.orderId)
        waitFor(15_000) { viewModel.viewState.value is PayingViewState.Fueling }
        // Each check moves the main looper clock on by 100 ms, letting the delayed close run until
        // the activity starts finishing.
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); activity.isFinishing }
    }

    /**
     * Orders 500 of diesel from the map at a station of [objectType] with the card c3ds, and pays on the checkout; returns
     * the payment screen.
     */
    private fun payOnTheCheckout(objectType: Int): PaymentActivity {
        // Saved as station st2 with the given objectType; both tests order a money amount of 500,
        // which is the sum the checkout later shows.
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "objectType": $objectType, "location": {"lat": 55.75, "lon": 37.62},
                            "columns": {"1": {"fuels": ["dt"]}, "2": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0},
                          {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}],
                "userOrder": {"orderType": "money", "orderVolume": 500.0}, "training": ["PrePay"]}"""
        ).asJsonObject)
        server.putCard(signedIn.token, JsonParser.parseString("""{"id": "c3ds", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
        // Selecting c3ds before the screen opens makes it the method the checkout pays with.
        runBlocking { TankerSdk.sdkComponent.clientApi.setPayment("Yandex", "c3ds") }
        val main = tapStationPin("st2", "Station 2")
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, payFromTheSheet(main, orderSheetOf(main))).setup().get()
        val checkout = { activity.supportFragmentManager.fragments.filterIsInstance<PaymentCheckoutFragmentDialog>().single().requireView() }
        // runCatching covers the stretch before the checkout fragment and its view exist, when
        // single() or requireView() throws.
        waitFor { runCatching { checkout().findViewById<PaymentButton>(R.id.tankerPayBtn).sum }.getOrNull() == "500" }
        // The tap goes to the inner tankerContainerBtn view inside the pay button.
        checkout().findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()
        return activity
    }
}
