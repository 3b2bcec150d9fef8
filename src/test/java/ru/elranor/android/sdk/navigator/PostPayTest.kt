package ru.elranor.android.sdk.navigator

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowView
import ru.elranor.android.sdk.navigator.view.views.order.post.offers.OrderPostOffersFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpView
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** The order sheet at a station paid after fuelling: the chosen pump's state is polled from the server, and the fuelling done is paid. */
@RunWith(RobolectricTestRunner::class)
class PostPayTest {

    private val activity = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
    private val server: TankerServer = startSdkOnTwoFuelStation(9L)

    @After
    fun tearDown() = closeSdkServer(server)

    /**
     * Runs the main looper a fifth of a second of its clock at a time (the pump is polled every five seconds; the completed
     * order shows for one second before its flow closes, which a whole second's step could skip) until [condition] holds,
     * for 30 s at most.
     */
    private fun poll(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    private fun offersDialog() = activity.supportFragmentManager.fragments.firstOrNull { it is OrderPostOffersFragmentDialog && it.view != null }

    @Test
    fun theChosenPumpShowsItsFuellingAndTheFuellingDoneIsPaidAsACompletedOrder() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "post", "name": "Pay later", "objectType": 0, "columns": {"1": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}], "postPayPolling": true,
                "experiment": {"showPayments": true}}"""
        ).asJsonObject)
        server.putCard("token-9", JsonParser.parseString("""{"id": "c1", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
        // The user's chosen method is that card.
        runBlocking { TankerSdk.sdkComponent.clientApi.setPayment("Yandex", "c1") }
        val sheet = FuelFlowView(activity, emptyList(), null, true, "post", null).also { activity.setContentView(it) }
        fun columns() = sheet.findViewById<View>(R.id.tanker_column_selector)?.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { columns()?.childCount == 1 }
        columns()!!.getChildAt(0).performClick()

        fun status() = sheet.findViewById<View>(R.id.tanker_post_order)?.takeIf { it.isShown }?.findViewById<TextView>(R.id.tankerStatusTv)?.text?.toString()
        poll { status() == "Take the nozzle and start fuelling" }
        val post = sheet.findViewById<View>(R.id.tanker_post_order)
        val info = post.findViewById<RecyclerView>(R.id.preloadView)
        waitFor { info.findViewById<View>(R.id.tankerPricesComponent)?.isShown == true }
        info.findViewById<View>(R.id.tankerPricesComponent).performClick()
        waitFor { offersDialog() != null }
        val prices = offersDialog()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { prices.childCount == 1 }
        assertEquals("AI 95", prices.getChildAt(0).findViewById<TextView>(R.id.titleTv).text.toString())

        server.startFuelling("post", 1, "a95", 20.0)
        val pump = post.findViewById<PumpView>(R.id.pumpView)
        poll { pump.isShown && pump.state is PumpView.State.Fueling }
        waitFor { offersDialog() == null }
        assertEquals(5.0, pump.state!!.volume, 0.0)

        // The fuelling done opens its payment by itself.
        poll { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("Fuelling done: pay for it", status())
        val started = shadowOf(activity).nextStartedActivity
        val order = (PaymentActivity.getScreenParams(started) as PaymentScreenParams.OrderPay).orderBuilder
        assertEquals(listOf(20.0, 1000.0), listOf(order.offer?.litre, order.offer?.sum))
        // Its checkout asks the sum of the fuelling done (not the sheet's default order of 500), and its pay tap places the order.
        val payment = Robolectric.buildActivity(PaymentActivity::class.java, started).setup().get()
        val checkout = { payment.supportFragmentManager.fragments.filterIsInstance<PaymentCheckoutFragmentDialog>().singleOrNull()?.view }
        val pay = { checkout()?.findViewById<PaymentButton>(R.id.tankerPayBtn) }
        waitFor { pay()?.sum?.filter { it.isDigit() } == "1000" }
        pay()!!.findViewById<View>(R.id.tankerContainerBtn).performClick()
        waitFor { "POST /api/order/create" in server.requests }

        poll { sheet.findViewById<View>(R.id.tanker_refuel_completed)?.isShown == true }
    }
}
