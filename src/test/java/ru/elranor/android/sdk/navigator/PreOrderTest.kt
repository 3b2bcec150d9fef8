package ru.elranor.android.sdk.navigator

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.UserTraining
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowView
import ru.elranor.android.sdk.navigator.view.views.order.pre.OrderPreView
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** The order sheet's amount step: the guide to paying shows over it until the user has read it. */
@RunWith(RobolectricTestRunner::class)
class PreOrderTest {

    private val activity = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
    private val server: TankerServer = startSdkOnTwoFuelStation(7L)

    @After
    fun tearDown() = closeSdkServer(server)

    @Test
    fun theGuideToPayingFirstShowsOverTheAmountUntilTheUserHasReadIt() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "new", "name": "New", "objectType": 0, "columns": {"1": {"fuels": ["dt"]}, "2": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95"}, "cost": 50.0}, {"fuel": {"id": "dt", "name": "Diesel"}, "cost": 60.0}]}"""
        ).asJsonObject)
        val sheet = FuelFlowView(activity, emptyList(), null, true, "new", null).also { activity.setContentView(it) }
        fun list(screen: Int) = sheet.findViewById<View>(screen)?.takeIf { it.isShown }?.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (list(R.id.tanker_column_selector)?.childCount ?: 0) == 2 }
        list(R.id.tanker_column_selector)!!.getChildAt(1).performClick()
        waitFor { (list(R.id.tanker_fuel_offers)?.childCount ?: 0) == 1 }
        list(R.id.tanker_fuel_offers)!!.getChildAt(0).performClick()

        waitFor { sheet.findViewById<View>(R.id.nextView)?.isShown == true }
        sheet.findViewById<View>(R.id.nextView).performClick()
        waitFor { sheet.findViewById<View>(R.id.nextView) == null && sheet.findViewById<View>(R.id.tanker_pre_order)?.isShown == true }
        val info = runBlocking { TankerSdk.sdkComponent.stationService.loadStation("new") }
        assertEquals(listOf(UserTraining.PREPAY), info.training)
    }
}

/**
 * Opens the sheet on a station with two pumps, chooses pump 2 and its 95, steps the amount from the user's usual
 * 1000 up to 20 litres and taps pay: the payment flow's start is left on [activity]'s started intents.
 */
internal fun orderUpToPayment(activity: DialogHostActivity, server: TankerServer): FuelFlowView {
    server.putStation(JsonParser.parseString(
        """{"station": {"id": "pre", "name": "Two pumps", "objectType": 0,
                        "columns": {"1": {"fuels": ["dt"]}, "2": {"fuels": ["a95", "dt"]}}},
            "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0},
                      {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}],
            "userOrder": {"orderType": "money", "orderVolume": 1000.0},
            "training": ["PrePay"], "counterAlgorithm": "Fuel"}"""
    ).asJsonObject)
    // Results that earlier tests sent to nobody wait on the SDK's result bus for the amount screen: drop them.
    listOf("RESULT_TANK_VOLUME_CHANGED", "RESULT_KEY_SUM_INPUT", "RESULT_KEY_FUEL_NOTIFICATION")
        .forEach { TankerSdk.paymentSessionFactory.setResultListener(it) {}.dispose() }
    val sheet = FuelFlowView(activity, emptyList(), null, true, "pre", null).also { activity.setContentView(it) }

    fun list(screen: Int) = sheet.findViewById<View>(screen)?.takeIf { it.isShown }?.findViewById<RecyclerView>(R.id.recyclerView)
    waitFor { (list(R.id.tanker_column_selector)?.childCount ?: 0) == 2 }
    list(R.id.tanker_column_selector)!!.getChildAt(1).performClick()
    waitFor { (list(R.id.tanker_fuel_offers)?.childCount ?: 0) == 2 }
    list(R.id.tanker_fuel_offers)!!.getChildAt(0).performClick()
    waitFor { sheet.findViewById<View>(R.id.tanker_pre_order)?.isShown == true }

    val preOrder = sheet.findViewById<ViewGroup>(R.id.tanker_pre_order)
    assertEquals(OrderType.Money to 1000.0, sheet.orderBuilder?.orderType to sheet.orderBuilder?.orderVolume)
    preOrder.findViewById<View>(R.id.tankerPlusView).performClick()
    preOrder.findViewById<View>(R.id.payBtn).performClick()
    // Another activity may be queued before the payment screen (seen once in a full run; its starter was not found): pass over it.
    waitFor {
        val next = shadowOf(activity).peekNextStartedActivity()
        val payment = next?.component?.className == PaymentActivity::class.java.name
        if (next != null && !payment) shadowOf(activity).nextStartedActivity
        payment
    }
    return sheet
}

/**
 * Pays on the checkout that [started] opens, with a card of the signed-in user's that the server has selected: the
 * checkout's pay button creates the order.
 */
internal fun payAtTheCheckout(server: TankerServer, started: Intent): PaymentActivity {
    server.putCard(AuthProviderImpl.account!!.token, JsonParser.parseString("""{"id": "card-1", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
    runBlocking { TankerSdk.sdkComponent.clientApi.setPayment("Yandex", "card-1") }
    val payment = Robolectric.buildActivity(PaymentActivity::class.java, started).setup().get()
    val checkout = { payment.supportFragmentManager.fragments.filterIsInstance<PaymentCheckoutFragmentDialog>().singleOrNull()?.view }
    waitFor { runCatching { checkout()!!.findViewById<PaymentButton>(R.id.tankerPayBtn).sum }.getOrNull() != null }
    checkout()!!.findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()
    waitFor { "POST /api/order/create" in server.requests }
    return payment
}
