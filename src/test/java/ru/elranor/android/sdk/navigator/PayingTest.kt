package ru.elranor.android.sdk.navigator

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cardform.CardForm
import cardtek.masterpass.attributes.MasterPassEditText
import android.widget.TextView
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import navigation.PaymentFlow
import navigation.PayingViewState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.domain.payment.PaymentException
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponseType
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.google.GooglePayFragment
import ru.elranor.android.sdk.navigator.view.views.payment.paying.PayingFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.validation.ValidateFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.refuel.opet.payment.MasterPassPaymentDialogFragment
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebView as SdkWebView
import ru.yandex.mobile.gasstations.R

/** Paying an order: the card's 3-D Secure check that the server asks for, a MasterPass wallet's purchase, and Google Pay where it is not ready. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayingTest {

    private val server = startSdkOnTwoFuelStation(6L)
    private val account = TankerSdkAccount("token-6", "user", null, 6L)

    @After
    fun tearDown() = closeSdkServer(server)

    @Test
    fun anOrderTheBankChecksShowsTheCheckPageAndGoesOnOnceTheCheckIsConfirmed() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
        server.putCard("token-6", JsonParser.parseString("""{"id": "c3ds", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
        server.putCardCheck("c3ds")
        val order = OrderBuilder("order-3ds").apply {
            stationInfo = runBlocking { TankerSdk.component.stationService.loadStation("st2") }
            column = 1
            offer = Offer(orderType = OrderType.Money, orderVolume = 500.0, fuel = Fuel(id = "a95"))
            payment = Payment().apply { id = "c3ds" }
        }
        val intent = PaymentActivity.intentHelper.createIntent(RuntimeEnvironment.getApplication(),
            PaymentScreenParams.OrderPay(order), account, server.url)
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        val fragments = { activity.supportFragmentManager.fragments }
        val checkout = { fragments().filterIsInstance<PaymentCheckoutFragmentDialog>().single().requireView() }
        waitFor { runCatching { checkout().findViewById<PaymentButton>(R.id.tankerPayBtn).sum }.getOrNull() == "500" }
        checkout().findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()

        // The order waits in its check: the paying screen opens the check, which shows the bank's page.
        val check = { fragments().filterIsInstance<ValidateFragmentDialog>().singleOrNull()?.view }
        val page = { check()?.findViewById<SdkWebView>(R.id.tankerWebViewInternal)?.let { shadowOf(it).lastLoadedUrl } }
        waitFor(15_000) { page() != null }
        assertEquals("${server.url}3ds?orderId=order-3ds", page())
        val paying = fragments().filterIsInstance<PayingFragmentDialog>().single().viewModel

        // The user confirms on the bank's page (its form's post).
        (URL("${server.url}3ds/confirm").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write("orderId=order-3ds".toByteArray()) }
            assertEquals(200, responseCode)
        }
        waitFor(15_000) { check()?.findViewById<TextView>(R.id.status)?.text?.toString() == "Payment in progress…" }
        waitFor(15_000) { paying.viewState.value is PayingViewState.Fueling }
        // The fuelling shows for a second before the flow closes: the looper's clock is moved on.
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); check() == null }
    }

    @Test
    fun googlePayWhereItIsNotReadyAnswersItsFailureAndLeavesItsScreen() {
        val results = mutableListOf<Result<Any>>()
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { PaymentFlow.results.events.collect { results += it } }
        val before = results.size
        val settings = GooglePayResponse(GooglePayResponseType.Gateway, null, "gateway", "merchant")
        val intent = PaymentActivity.intentHelper.createIntent(RuntimeEnvironment.getApplication(),
            PaymentScreenParams.GooglePay(500.0, settings), account, server.url)
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()

        waitFor { results.size > before }
        collecting.cancel()
        assertEquals(PaymentException.GooglePayException, results.last().exceptionOrNull())
        waitFor { activity.supportFragmentManager.fragments.none { it is GooglePayFragment } }
    }

    @Test
    fun aMasterPassOrderIsPlacedOnceTheWalletsPurchaseIsPaid() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "opet", "name": "Opet", "paymentType": "MasterPassTurkey", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
        // The wallet component lives as long as the process: one left by another test speaks to that test's server.
        MasterPassComponent::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val wallet = MasterPassComponent.get(app).managerFor("905550000006")
        runBlocking {
            wallet.registerCard(CardForm(MasterPassEditText(app).apply { setText("4111111111111111") }, "1230",
                MasterPassEditText(app).apply { setText("123") }, "IVAN PETROV", "Fuel card", "905550000006"))
        }
        val order = OrderBuilder("order-mp").apply {
            stationInfo = runBlocking { TankerSdk.component.stationService.loadStation("opet") }
            column = 1
            offer = Offer(orderType = OrderType.Money, orderVolume = 500.0, sum = 500.0, fuel = Fuel(id = "a95"))
            masterPassUserPhone = "905550000006"
        }
        val intent = PaymentActivity.intentHelper.createIntent(app, PaymentScreenParams.OrderPay(order), account, server.url)
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        val fragments = { activity.supportFragmentManager.fragments }
        val payment = { fragments().filterIsInstance<MasterPassPaymentDialogFragment>().singleOrNull()?.view }
        val cards = { payment()?.findViewById<RecyclerView>(R.id.recyclerView) }
        waitFor { cards()?.childCount == 2 }
        cards()!!.getChildAt(0).performClick()
        payment()!!.findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()

        // The wallet's purchase waits for its bank, and the order is placed only once it is paid.
        waitFor { wallet.service.pendingPurchases().size == 1 }
        val paying = fragments().filterIsInstance<PayingFragmentDialog>().single().viewModel
        assertFalse("POST /api/order/create" in server.requests)
        wallet.service.settlePurchase(wallet.service.pendingPurchases().single(), paid = true)
        waitFor(15_000) { paying.viewState.value is PayingViewState.Fueling }
        assertTrue("POST /api/order/create" in server.requests)
    }
}
