/*
 * Takes an order as far as payment with orderUpToPayment, pays it, and then follows the sheet
 * while the server drives the fuelling. Each test pays through payAtTheCheckout, using the payment
 * intent that the sheet started, read from the host activity's shadow. It then waits on the
 * sheet's views: the status text while fuelling, the completed screen with its bill and tips, or
 * the error screen after a cancel. Waits that span the whole fuelling allow 30 seconds.
 */
package ru.elranor.android.sdk.navigator

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpView
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** The order that payment created is fuelled on the sheet: its status is polled from the server until it completes. */
@RunWith(RobolectricTestRunner::class)
class FuellingTest {

    private val activity = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
    private val server: TankerServer = startSdkOnTwoFuelStation(8L)

    @After
    fun tearDown() = closeSdkServer(server)

    @Test
    fun theCreatedOrderIsFuelledOnTheSheetUntilItCompletesWithItsBillAndTips() {
        val sheet = orderUpToPayment(activity, server)
        // Tips for "pre" are put after the order reaches payment but before it is paid, so they
        // exist when the completed screen asks for them.
        server.putTips("pre", JsonParser.parseString(
            """{"items": [{"title": "50", "value": 50.0}], "paymentSdk": {"serviceToken": "service"},
                "tipsSettings": {"refullers": [{"id": "r1", "phone": "+79990000000", "fullName": "Ivan"}]}}"""
        ).asJsonObject)
        // nextStartedActivity takes the payment intent off the queue, so it can be paid only once.
        payAtTheCheckout(server, shadowOf(activity).nextStartedActivity)

        waitFor { sheet.findViewById<View>(R.id.tankerStatusTv)?.isShown == true }
        // The fuelling screen is taken as the status text's grandparent, which depends on how the
        // layout nests them.
        val fuelling = sheet.findViewById<View>(R.id.tankerStatusTv).parent.parent as View
        assertEquals("Pump 2", fuelling.findViewById<View>(R.id.headerView).findViewById<TextView>(R.id.subtitleTv).text.toString())
        val pump = fuelling.findViewById<PumpView>(R.id.pumpView)
        val volumes = mutableListOf<Double>()
        // On each poll the pump's volume is recorded only if it differs from the last one
        // recorded, so the list holds the distinct volumes in the order they were seen. Polling
        // stops once the completed screen shows.
        waitFor(30_000) {
            (pump.state as? PumpView.State.Fueling)?.volume?.let { if (volumes.lastOrNull() != it) volumes += it }
            sheet.findViewById<View>(R.id.tanker_refuel_completed)?.isShown == true
        }
        // The volumes must be non-empty and rise strictly pair by pair, for example [2.0, 7.5,
        // 20.0]; the list itself is the failure message.
        assertTrue(volumes.toString(), volumes.isNotEmpty() && volumes.zipWithNext().all { (a, b) -> a < b })
        val completed = sheet.findViewById<View>(R.id.tanker_refuel_completed)
        // The total follows from the bill: 20.0 L at 50.0 ₽ gives 1000.0 ₽.
        assertEquals("1000.0 ₽", completed.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals("95, 20.0 L", completed.findViewById<TextView>(R.id.subtitleTv).text.toString())
        assertEquals(View.VISIBLE, completed.findViewById<View>(R.id.tipsContainer).visibility)
    }

    @Test
    fun theCompletionScreenListsTheOrdersBillLines() {
        val sheet = orderUpToPayment(activity, server)
        payAtTheCheckout(server, shadowOf(activity).nextStartedActivity)

        val bill = { sheet.findViewById<View>(R.id.tanker_refuel_completed)?.takeIf { it.isShown }?.findViewById<RecyclerView>(R.id.billRv) }
        // There are three bill lines (fuel with volume, price, sum), and they are read only once
        // all three are bound; 20.0 × 50.0 = 1000.0.
        waitFor(30_000) { bill()?.childCount == 3 }
        assertEquals(listOf("95 20.0 L", "Price 50.0 ₽", "Sum 1000.0 ₽"), bill()!!.children.map {
            "${it.findViewById<TextView>(R.id.billTitleTv).text} ${it.findViewById<TextView>(R.id.billDescriptionTv).text}"
        }.toList())
    }

    @Test
    fun anOrderCanceledBeforeFuellingEndsOnTheErrorScreen() {
        val sheet = orderUpToPayment(activity, server)
        // peek leaves the payment intent queued for payAtTheCheckout, while its screen params give
        // the order builder and so the order id to cancel.
        val order = (PaymentActivity.getScreenParams(shadowOf(activity).peekNextStartedActivity()) as PaymentScreenParams.OrderPay).orderBuilder
        payAtTheCheckout(server, shadowOf(activity).nextStartedActivity)
        waitFor { sheet.findViewById<View>(R.id.tankerStatusTv)?.isShown == true }

        // The cancel goes straight through the client API once fuelling shows, and its result must
        // be true.
        assertTrue(runBlocking { TankerSdk.sdkComponent.clientApi.cancel(order.orderId) }.result == true)

        waitFor(30_000) { sheet.findViewById<View>(R.id.tanker_refuel_error)?.isShown == true }
        // After the error screen appears, the status text has been removed from the sheet, not
        // just hidden.
        assertEquals(null, sheet.findViewById<View>(R.id.tankerStatusTv))
    }
}
