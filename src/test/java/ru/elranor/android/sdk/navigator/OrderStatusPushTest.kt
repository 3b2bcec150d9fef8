/*
 * Checks that a cancel made through the client API reaches the fuelling sheet by push when polling
 * is stopped, and by polling alone once the server has closed the push socket. Each test builds a
 * host activity and a started SDK, records every status the polling manager hears with its source,
 * pays an order up to the fuelling sheet, clears the record and cancels. The second test also
 * checks that starting polling again sends a fresh socket subscription.
 */
package ru.elranor.android.sdk.navigator

import android.view.View
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.data.network.station.PollingListener
import ru.elranor.android.sdk.navigator.data.network.station.PollingSource
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** Order statuses pushed over the server's web socket reach the fuelling sheet between polls; without the socket, polls bring them. */
@RunWith(RobolectricTestRunner::class)
class OrderStatusPushTest {

    private val activity = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
    /**
     * Initializers run in declaration order, so the SDK is started here before the init block
     * reads TankerSdk.sdkComponent.
     */
    private val server: TankerServer = startSdkOnTwoFuelStation(12L)
    /**
     * A copy-on-write list lets the listener append while the test's waits and assertions read it,
     * without a ConcurrentModificationException.
     */
    private val heard = CopyOnWriteArrayList<Pair<StatusOrder, PollingSource>>()

    init {
        TankerSdk.sdkComponent.pollingManager.add(object : PollingListener {
            override fun onPollingResponse(response: OrderPollingResponse, source: PollingSource) {
                heard += response.status to source
            }
        })
    }

    @After
    fun tearDown() = closeSdkServer(server)

    /** Pays an order up to the fuelling sheet, then cancels it as another device would; returns the sheet. */
    private fun cancelOnTheFuellingSheet(beforeCancel: () -> Unit = {}): View {
        val sheet = orderUpToPayment(activity, server)
        // peekNextStartedActivity leaves the payment intent queued, so the next line can still
        // consume it for the checkout.
        val order = (PaymentActivity.getScreenParams(shadowOf(activity).peekNextStartedActivity()) as PaymentScreenParams.OrderPay).orderBuilder
        payAtTheCheckout(server, shadowOf(activity).nextStartedActivity)
        waitFor { sheet.findViewById<View>(R.id.tankerStatusTv)?.isShown == true }
        beforeCancel()
        // Cleared after the setup step, so statuses heard before the cancel cannot satisfy the
        // assertions.
        heard.clear()
        assertTrue(runBlocking { TankerSdk.sdkComponent.clientApi.cancel(order.orderId) }.result == true)
        return sheet
    }

    @Test
    fun aCancelIsPushedToTheFuellingSheetBeforeTheNextPoll() {
        val polling = TankerSdk.sdkComponent.pollingManager
        // Polls stop before the cancel and the socket stays heard, so only a push can bring it.
        val sheet = cancelOnTheFuellingSheet { polling.stopPolling(); TankerSdk.sdkComponent.xivaClient.add(polling) }

        waitFor { sheet.findViewById<View>(R.id.tanker_refuel_error)?.isShown == true }
        assertTrue(heard.toString(), StatusOrder.UserCanceled to PollingSource.Xiva in heard)
    }

    @Test
    fun aSocketTheServerClosedLeavesTheOrderToPollsAndOpensAgainForTheNextOrder() {
        val xiva = TankerSdk.sdkComponent.xivaClient
        val sheet = cancelOnTheFuellingSheet {
            server.closePushSockets()
            waitFor { !xiva.isActive }
        }

        waitFor(10_000) { sheet.findViewById<View>(R.id.tanker_refuel_error)?.isShown == true }
        // distinct() reduces the sources that delivered UserCanceled; the list must be exactly
        // Polling, so a single push delivery fails the check.
        assertEquals(listOf(PollingSource.Polling), heard.filter { it.first == StatusOrder.UserCanceled }.map { it.second }.distinct())

        // Counts the subscribe requests seen so far; a higher count later shows that a new
        // subscribe request was made.
        val sockets = { server.requests.count { it == "GET /v2/subscribe/websocket" } }
        val opened = sockets()
        TankerSdk.sdkComponent.pollingManager.startPolling("next")
        waitFor { sockets() > opened && xiva.isActive }
        // Stops the polling started for the next order so it does not keep running after the test.
        TankerSdk.sdkComponent.pollingManager.stopPolling()
    }
}
