/*
 * Covers the payment_controller channel, by which Dart asks the app to take a payment:
 * present_payment_controller for an order and present_payment_select_dialog for choosing a card.
 * Each call must be answered exactly once. The answer is a cancel status when the user leaves the
 * screen or nobody is signed in, a success status with the billing id once the latest order
 * settles, or the chosen card. The station SDK's account is set directly through AuthProviderImpl,
 * and the main looper is idled so that answers posted to it land before they are checked.
 */
package ru.yandex.mobile.gasstations.utils.flutter

import android.os.Looper
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.startSdkOnTwoFuelStation
import ru.elranor.android.sdk.navigator.view.navigation.RefuelPayingScreen
import dependencies.AppDependencies
import di.AppComponentImpl
import flutter.callFromDart
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import paymentevents.PaymentEventBus
import paymentevents.PaymentState
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.android.sdk.navigator.view.views.payment.select.SelectPaymentDialogFragment

@RunWith(RobolectricTestRunner::class)
class PaymentChannelTest {
    /**
     * This is the engine the app component builds; the first test also checks that the engine
     * cache holds it under ID_TANKER_ENGINE.
     */
    private val engine = AppDependencies.appComponent().flutterModule().engine!!

    /**
     * Sends the order id as a JSON body; the returned recorder is filled when the call is
     * answered.
     */
    private fun presentOrder(orderId: String) =
        engine.callFromDart("payment_controller", "present_payment_controller", """{"orderId": "$orderId"}""")

    @Test
    fun presentedOrderOpensThePaymentScreenAndIsAnsweredCanceledWhenTheUserLeavesIt() {
        // A signed-in SDK account lets the payment screen open; without one the call is answered
        // cancel at once, as the second test shows.
        AuthProviderImpl.accountState.value = TankerSdkAccount("token-1", "user", null, 1L)
        assertSame(engine, FlutterEngineCache.getInstance().get("ID_TANKER_ENGINE"))

        val answer = presentOrder("order-1")
        // nextStartedActivity consumes the recorded start, so it is read once and reused.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, started.component?.className)
        // The order id reaches the screen inside OrderPay params.
        assertEquals("order-1", (PaymentActivity.getScreenParams(started) as PaymentScreenParams.OrderPay).orderBuilder.orderId)

        // finish followed by pause, stop and destroy runs the screen's end the way a user leaving
        // it would; idling the looper lets the posted cancel answer arrive.
        val screen = Robolectric.buildActivity(PaymentActivity::class.java, started).setup()
        screen.get().finish()
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("success", answer.kind)
        assertEquals("""{"status":"cancel"}""", answer.value)
    }

    @Test
    fun anOrderPresentedWhileSignedOutIsAnsweredCanceledWithoutAPaymentScreen() {
        // Start-up must finish first, or it could set an account after the next line clears it.
        waitFor { (AppDependencies.appComponent() as AppComponentImpl).appInitializer.initializationState.value != null }
        AuthProviderImpl.accountState.value = null

        val answer = presentOrder("order-signed-out")
        shadowOf(Looper.getMainLooper()).idle()

        // When signed out, nothing may be started, yet the call still gets a success reply with
        // status cancel.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertEquals("success", answer.kind)
        assertEquals("cancel", JsonParser.parseString(answer.value as String).asJsonObject["status"].asString)
    }

    @Test
    fun onlyTheLatestOrderIsAnsweredAndOnlyWithItsOwnSettledState() {
        AuthProviderImpl.accountState.value = TankerSdkAccount("token-1", "user", null, 1L)
        // Presenting a second order makes it the only one that can be answered, so the first never
        // gets a reply.
        val first = presentOrder("order-1")
        val second = presentOrder("order-2")
        shadowOf(Looper.getMainLooper()).idle()

        // A success for the superseded order and a non-final Loading for the current one: neither
        // may produce an answer.
        PaymentEventBus.send(PaymentState.Success("order-1", "bill-1"))
        PaymentEventBus.send(PaymentState.Loading("order-2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(first.kind)
        assertNull(second.kind)

        // Only a settled state for order-2 answers it, carrying bill-2 and the 3DS flag in that
        // JSON order.
        PaymentEventBus.send(PaymentState.Success("order-2", "bill-2", isThreeDSCheckingRequested = true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("""{"status":"success","billingOrderId":"bill-2","isThreeDSCheckingRequested":true}""", second.value)
    }

    @Test
    fun anOrderPaidOnThePayingScreenIsAnsweredSuccess() {
        // Starts the station SDK against a test server for user 3 and adds station st2 with one
        // column and one price for fuel a95, so the order below can load it.
        val server = startSdkOnTwoFuelStation(3L)
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
        try {
            val answer = presentOrder("order-paid")
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val screen = Robolectric.buildActivity(PaymentActivity::class.java, started).setup().get()
            // The order is built by hand: station st2 loaded from the server, column 1, a money
            // order of 500 for a95, paid with card-1.
            val order = OrderBuilder("order-paid").apply {
                stationInfo = runBlocking { TankerSdk.component.stationService.loadStation("st2") }
                column = 1
                offer = Offer(orderType = OrderType.Money, orderVolume = 500.0, fuel = Fuel(id = "a95"))
                payment = Payment().apply { id = "card-1"; type = "card" }
            }
            // The checkout's pay button opens this screen.
            // The app's start signs the SDK out (no passport account here): the order's user signs in again.
            AuthProviderImpl.accountState.value = TankerSdkAccount("token-3", "user", null, 3L)
            // Navigating the screen's own router to the paying screen starts the payment of that
            // order.
            screen.paymentComponent.router.navigateTo(RefuelPayingScreen(order, false))

            // The payment runs across threads and posts to the main looper, so the loop idles it
            // in 20 ms steps until an answer arrives or 15 seconds pass; on timeout the assert
            // sees a null value.
            val deadline = System.currentTimeMillis() + 15_000
            while (answer.kind == null && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
            assertEquals("""{"status":"success","billingOrderId":"order-paid","isThreeDSCheckingRequested":false}""", answer.value)
        } finally {
            server.close()
        }
    }

    /**
     * Measures and lays out the newest fragment's list in a 1000 by 2000 box so that RecyclerView
     * creates its rows, then keeps the rows that have a card_pan view; the result is empty while
     * there is no fragment, view or list yet.
     */
    private fun cardsOf(screen: PaymentActivity) =
        screen.supportFragmentManager.fragments.lastOrNull()?.view?.findViewById<RecyclerView>(R.id.listview)?.let { rv ->
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            (0 until rv.childCount).map(rv::getChildAt).filter { it.findViewById<TextView>(R.id.card_pan) != null }
        }.orEmpty()

    @Test
    fun aPaymentChosenInTheSelectDialogIsAnsweredOnce() {
        // The app's start applies its own (signed-out) account and environment first.
        waitFor { (AppDependencies.appComponent() as AppComponentImpl).appInitializer.initializationState.value != null }
        // A server for user 4 with one card, c1, stored under token-4.
        val server = startSdkOnTwoFuelStation(4L)
        server.putCard("token-4", JsonParser.parseString("""{"id": "c1", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
        try {
            // Asks for a card choice at st1; the answer is the chosen card as JSON.
            val answer = engine.callFromDart("payment_controller", "present_payment_select_dialog", """{"stationId": "st1"}""")
            val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertTrue(PaymentActivity.getScreenParams(started) is PaymentScreenParams.SelectPayment)
            val screen = Robolectric.buildActivity(PaymentActivity::class.java, started).setup().get()
            // Rows appear only after the list loads; single() also checks that exactly one card is
            // shown.
            waitFor { cardsOf(screen).isNotEmpty() }
            cardsOf(screen).single().performClick()

            waitFor { answer.kind != null }
            assertEquals("c1", JsonParser.parseString(answer.value as String).asJsonObject["id"].asString)

            // The station SDK's payment list opened again later (as the checkout's change of payment does):
            // its choice is no second answer to the call already answered.
            val later = Robolectric.buildActivity(PaymentActivity::class.java, started).setup().get()
            waitFor { cardsOf(later).isNotEmpty() }
            cardsOf(later).single().performClick()
            // Waits until the second choice has been handled, either by the screen finishing or by
            // the dialog going away, before checking that the answer is still c1.
            waitFor { later.isFinishing || later.supportFragmentManager.fragments.none { it is SelectPaymentDialogFragment } }
            assertEquals("c1", JsonParser.parseString(answer.value as String).asJsonObject["id"].asString)
        } finally {
            // The listener outlives this test's engine in the station SDK's object.
            TankerSdk.paymentListener = null
            server.close()
        }
    }
}
