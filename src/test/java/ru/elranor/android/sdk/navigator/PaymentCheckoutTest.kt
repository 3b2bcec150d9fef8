package ru.elranor.android.sdk.navigator

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import kotlinx.coroutines.runBlocking
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PlusSwitcherView
import ru.elranor.android.sdk.navigator.view.views.payment.corp.CorpVehicleListFragment
import ru.elranor.android.sdk.navigator.view.views.payment.select.SelectPaymentDialogFragment
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R

/** The payment flow's checkout and its payment-method choice, against the station server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentCheckoutTest {

    private val server = startSdkOnTwoFuelStation(5L).apply {
        putCard("token-5", JsonParser.parseString("""{"id": "c1", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
        putCard("token-5", JsonParser.parseString("""{"id": "c2", "type": "Yandex", "name": "5500000000000004"}""").asJsonObject)
    }

    @After
    fun tearDown() = server.close()

    private fun rows(root: View): List<View> = root.findViewById<RecyclerView>(R.id.listview).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.card_pan) != null }
    }

    @Test
    fun theChosenPaymentMethodIsSelectedOnTheServerAndHandedBackToTheFlow() {
        val order = OrderBuilder("order-1")
        val intent = PaymentActivity.intentHelper.createIntent(RuntimeEnvironment.getApplication(),
            PaymentScreenParams.SelectPayment(order), TankerSdkAccount("token-5", "user", null, 5L), server.url)
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        var chosen: Payment? = null
        activity.router.setResultListener("RESULT_PAYMENT_SELECTED") { chosen = it as Payment }
        val sheet = { activity.supportFragmentManager.fragments.lastOrNull()?.view }
        waitFor { sheet()?.let { rows(it).size } == 2 }

        rows(sheet()!!)[1].performClick()
        waitFor { chosen != null }
        assertEquals("c2", chosen?.id)
        assert("POST /api/payments/select" in server.requests)
    }
    @Test
    fun theCheckoutShowsTheSumSpendsPlusPointsTakesTheChosenMethodAndPaysTheOrder() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
        server.putPlus("token-5", 100.0, 5.0)
        val order = OrderBuilder("order-2").apply {
            stationInfo = runBlocking { TankerSdk.component.stationService.loadStation("st2") }
            column = 1
            offer = Offer(orderType = OrderType.Money, orderVolume = 500.0, fuel = Fuel(id = "a95"))
        }
        val intent = PaymentActivity.intentHelper.createIntent(RuntimeEnvironment.getApplication(),
            PaymentScreenParams.OrderPay(order), TankerSdkAccount("token-5", "user", null, 5L), server.url)
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        val checkout = { activity.supportFragmentManager.fragments.filterIsInstance<PaymentCheckoutFragmentDialog>().single().requireView() }
        val sum = { checkout().findViewById<PaymentButton>(R.id.tankerPayBtn).sum }
        val method = { checkout().findViewById<ListItemComponent>(R.id.selectedPaymentView).getTitle() }
        waitFor { runCatching { sum() }.getOrNull() == "500" }
        assertEquals("Choose a payment method", method())
        assertEquals(25, checkout().findViewById<PlusSwitcherView>(R.id.plusSwitcher).storeAmount)

        // Spending the points takes them off the sum.
        checkout().findViewById<View>(R.id.spendTv).performClick()
        waitFor { sum() == "400" }

        checkout().findViewById<View>(R.id.selectedPaymentView).performClick()
        val sheet = { activity.supportFragmentManager.fragments.filterIsInstance<SelectPaymentDialogFragment>().firstOrNull()?.view }
        waitFor { sheet()?.let { rows(it).size } == 2 }
        rows(sheet()!!)[1].performClick()
        waitFor { method() == "MasterCard • 0004" }

        checkout().findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()
        waitFor { "POST /api/order/create" in server.requests }
    }

    @Test
    fun aCheckoutTheServerRefusesShowsTheErrorAndRetryAsksAgain() {
        // The server prices no order of zero volume.
        val order = OrderBuilder("order-3").apply {
            stationInfo = runBlocking { TankerSdk.component.stationService.loadStation("st1") }
            column = 1
            orderVolume = 0.0
        }
        val intent = PaymentActivity.intentHelper.createIntent(RuntimeEnvironment.getApplication(),
            PaymentScreenParams.OrderPay(order), TankerSdkAccount("token-5", "user", null, 5L), server.url)
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        val checkout = { activity.supportFragmentManager.fragments.filterIsInstance<PaymentCheckoutFragmentDialog>().single().requireView() }
        waitFor { runCatching { checkout().findViewById<View>(R.id.errorView).visibility == View.VISIBLE }.getOrDefault(false) }
        val asked = server.requests.count { it == "GET /api/order/checkout" }
        checkout().findViewById<View>(R.id.retryBtn).performClick()
        waitFor { server.requests.count { it == "GET /api/order/checkout" } > asked }
    }

    @Test
    fun aCorporateCardPaysOnlyAfterAVehicleIsChosenFromTheServersList() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
        server.putCard("token-5", JsonParser.parseString(
            """{"id": "corp", "type": "Corp", "name": "Fleet", "corporationKind": "B2BGoClient", "enableVehicles": true}""").asJsonObject)
        server.putVehicles("corp", listOf(
            JsonParser.parseString("""{"vehicle_id": "v1", "license_plate": "A001AA", "model": "Lada"}""").asJsonObject,
            JsonParser.parseString("""{"vehicle_id": "v2", "license_plate": "B002BB", "model": "Kia"}""").asJsonObject))
        val order = OrderBuilder("order-4").apply {
            stationInfo = runBlocking { TankerSdk.component.stationService.loadStation("st2") }
            column = 1
            offer = Offer(orderType = OrderType.Money, orderVolume = 500.0, fuel = Fuel(id = "a95"))
            payment = Payment().apply { id = "corp" }
        }
        val intent = PaymentActivity.intentHelper.createIntent(RuntimeEnvironment.getApplication(),
            PaymentScreenParams.OrderPay(order), TankerSdkAccount("token-5", "user", null, 5L), server.url)
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
        val checkout = { activity.supportFragmentManager.fragments.filterIsInstance<PaymentCheckoutFragmentDialog>().single().requireView() }
        waitFor { runCatching { checkout().findViewById<PaymentButton>(R.id.tankerPayBtn).sum }.getOrNull() == "500" }
        checkout().findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()

        val sheet = { activity.supportFragmentManager.fragments.filterIsInstance<CorpVehicleListFragment>().singleOrNull()?.view }
        val vehicles = { sheet()?.findViewById<RecyclerView>(R.id.recyclerView)?.let { rv ->
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            (0 until rv.childCount).mapNotNull { rv.getChildAt(it) as? ListItemComponent }
        }.orEmpty() }
        waitFor { vehicles().map { it.getTitle() } == listOf("A001AA", "B002BB") }
        assertEquals(false, "POST /api/order/create" in server.requests)
        vehicles()[1].performClick()
        waitFor { "POST /api/order/create" in server.requests }
        assertEquals(null, sheet())
    }
}
