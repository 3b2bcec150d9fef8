/*
 * Runs the main map activity under Robolectric against a signed-in app and a local payment server,
 * and checks what the session restore does at the map's start. An order already placed at the
 * station server becomes the active session, its station card reloads, and the payment status
 * screen opens and polls without creating a second order. A debt opens the pay-off screen instead.
 * The debt tests chain openThePayOff, payOnce and payTheDebt: the pay-off opens, its pay button
 * starts the payment SDK's activity, and the test picks a method and settles the payment at the
 * payment server. It then closes the SDK screen and hands its result back to the pay-off activity.
 * Each test gets its own app and payment server, built with the instance and closed in tearDown.
 */
package ru.elranor.android.sdk.navigator

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.payment.sdk.ui.payment.PaymentActivity
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import paymentserver.PaymentServer
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.services.session.SessionState
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity
import ru.elranor.android.sdk.navigator.view.views.debtoff.info.DebtInfoFragment
import ru.elranor.android.sdk.navigator.view.views.payment.paying.OrderInteractor
import ru.elranor.android.sdk.navigator.view.views.payment.paying.PayingFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity as OrderPaymentActivity
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.view.main.MainActivity

/** The user's session as the map screen's start restores it (component.sessionService): the order under way, or the debt pay-off. */
@RunWith(RobolectricTestRunner::class)
class SessionRestoreTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh signed-in app whose
     * station server records the orders, debts and requests checked below.
     */
    private val signedIn = SignedInApp()
    private val server = signedIn.station
    /**
     * Started as a field so the payment backend URL system property and the station server's link
     * to it are both set before any activity is built; tearDown closes it and clears the property.
     */
    private val payments = PaymentServer().start().also { System.setProperty("payment.backend.url", it.url); server.paymentBackend = it }

    @Before
    fun setUp() {
        // Station st2 with one column, 1, and a single a95 price; placeOrder uses exactly these
        // ids, so changing them here means changing the order too.
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
    }

    @After
    fun tearDown() {
        signedIn.close()
        payments.close()
        // System properties live for the whole JVM, so clearing it keeps the URL of this test's
        // closed server out of later tests.
        System.clearProperty("payment.backend.url")
    }

    /** Orders 1000 of 95 at station 2's pump 1: the order under way at the server. */
    private fun placeOrder() = runBlocking {
        // The station is loaded through the SDK's own station service, so the order carries it as
        // the server returns it; column 1 and fuel a95 must match what setUp put.
        val order = OrderBuilder().apply {
            stationInfo = TankerSdk.component.stationService.loadStation("st2")
            column = 1
            offer = Offer(orderType = OrderType.Money, orderVolume = 1000.0, fuel = Fuel(id = "a95"))
            payment = Payment().apply { id = "card-1"; type = "card" }
        }
        // runBlocking returns makeOrder's result, which the first test reads the orderId from; the
        // second test only needs the order to exist at the server.
        OrderInteractor(TankerSdk.component.clientApi, LocationProvider(), TankerSdk).makeOrder(order)
    }

    @Test
    fun theOrderUnderWayIsRestoredAndTheStationCardLoadsItsStation() {
        val placed = placeOrder()
        val session = TankerSdk.component.sessionService
        val stationCard = TankerSdk.component.stationService

        // setup drives the map activity through its start-up lifecycle, and that start is what
        // begins the session restore waited on next.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { session.sessionState.value is SessionState.ActiveSession }
        // The restored session must name the very order placeOrder created, not just any active
        // one.
        assertEquals(placed.orderId, (session.sessionState.value as SessionState.ActiveSession).orderBuilder.orderId)

        waitFor { stationCard.stationId == "st2" }
        // The map's own load may have filled the card already: wait for the order that this reload loads.
        val before = stationCard.order
        stationCard.reload()
        // Compared by identity: the map's earlier result, held in before, does not count, while
        // any newly loaded object does, even if it is equal.
        waitFor { stationCard.order.let { it != null && it !== before } }
        assertEquals("Station 2", stationCard.order!!.stationName)
    }

    /** The map screen's start shows the restored order on the payment flow's status screen, which follows it at the server and makes none anew. */
    @Test
    fun theOrderUnderWayOpensItsStatusScreenAtTheMapsStart() {
        placeOrder()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // nextStarted gives the intent the map launched for the payment flow; Robolectric does not
        // start launched activities itself, so the test builds the activity from that intent.
        val payment = Robolectric.buildActivity(OrderPaymentActivity::class.java, nextStarted(OrderPaymentActivity::class.java)).setup().get()
        waitFor { payment.supportFragmentManager.fragments.any { it is PayingFragmentDialog } }
        waitFor { "GET /api/order/polling" in server.requests }
        // Checked only after the status screen has polled: exactly one create request, the one
        // placeOrder sent.
        assertEquals(1, server.requests.count { it == "POST /api/order/create" })
    }

    @Test
    fun aDebtOpensTheDebtPayOffWithTheSumOwed() {
        // The debt JSON carries the payer's oauth token as a <token> placeholder, replaced here by
        // the signed-in token so the debt belongs to this user.
        server.putDebt(signedIn.token, JsonParser.parseString(DEBT.replace("<token>", signedIn.token)).asJsonObject)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = Robolectric.buildActivity(DebtOffActivity::class.java, nextStarted(DebtOffActivity::class.java)).setup().get()
        // Looked up again on each call because the info fragment and its view appear only after
        // the debt loads; until then the title reads as an empty string.
        val title = { activity.supportFragmentManager.fragments.filterIsInstance<DebtInfoFragment>().singleOrNull()
            ?.view?.findViewById<TextView>(R.id.titleTv)?.text?.toString().orEmpty() }
        // The title must show the sum owed, 150 in DEBT.
        waitFor { title().contains("150") }
        assertTrue(server.requests.contains("GET /api/debt"))
    }

    @Test
    fun theDebtIsPaidWithABoundCardOnceItsBanksPageIsConfirmed() {
        // The card is put with enrolled3ds set, and the choose step below waits for the SDK's 3DS
        // web view to load a page and then confirms that page at the payment server.
        val card = payments.putCard(signedIn.token, "5555555555554444", "1", "2040", enrolled3ds = true)
        val token = payTheDebt { pay ->
            pay.findViewById<LinearLayout>(R.id.paymentsdk_methods).getChildAt(0).performClick()
            val page = { pay.findViewById<WebView>(R.id.paymentsdk_webView3ds)?.let { shadowOf(it).lastLoadedUrl } }
            waitFor { page() != null }
            payments.confirm3ds(page()!!)
        }
        // The payment's method must be the bound card's id.
        assertEquals(card.id, payments.payments[token]!!.method)
    }

    @Test
    fun theDebtIsPaidWithABoundSbpToken() {
        val sbpToken = payments.putSbpToken(signedIn.token)
        val token = payTheDebt { it.findViewById<LinearLayout>(R.id.paymentsdk_methods).getChildAt(0).performClick() }
        // The payment's method must be the SBP token bound before the pay-off opened.
        assertEquals(sbpToken, payments.payments[token]!!.method)
    }

    @Test
    fun aNewCardThatPaysTheDebtIsSavedWhenAsked() {
        payTheDebt { pay ->
            pay.findViewById<LinearLayout>(R.id.paymentsdk_methods).getChildAt(0).performClick()
            // Idles the main looper so the new-card form opened by the first row is laid out
            // before its fields are looked up.
            ShadowLooper.idleMainLooper()
            // Each input id names a container whose first child is the EditText.
            val field = { id: Int -> pay.findViewById<ViewGroup>(id).getChildAt(0) as EditText }
            field(R.id.paymentsdk_prebuilt_card_number_input).setText("5555 5555 5555 4444")
            // Sends IME next from the number field as a user would, before the expiry and code are
            // typed.
            field(R.id.paymentsdk_prebuilt_card_number_input).onEditorAction(EditorInfo.IME_ACTION_NEXT)
            field(R.id.paymentsdk_prebuilt_expiration_date_input).setText("12/40")
            field(R.id.paymentsdk_prebuilt_cvn_input).setText("123")
            // Ticked so the card is kept; the assertion below expects the payer to own exactly
            // this one card afterwards.
            pay.findViewById<CheckBox>(R.id.paymentsdk_save_checkbox).isChecked = true
            pay.findViewById<Button>(R.id.paymentsdk_pay_button).performClick()
        }
        assertEquals("5555555555554444", payments.cardsOf(signedIn.token).single().number)
    }

    @Test
    fun aDebtDeclinedOnceIsPaidOnTheRetry() {
        // Taps the first method row, the card put below; it ends in Unit so it fits payOnce's
        // choose parameter.
        val pick = { pay: PaymentActivity -> pay.findViewById<LinearLayout>(R.id.paymentsdk_methods).getChildAt(0).performClick(); Unit }
        payments.putCard(signedIn.token, "5555555555554444", "1", "2040")
        val (debtOff, info) = openThePayOff()
        // The first payment is declined at the payment server, so the pay-off must show its error
        // view.
        payOnce(debtOff, info, pick, paid = false)
        waitFor { info()!!.findViewById<View>(R.id.errorView).visibility == View.VISIBLE }
        // Retry loads the debt again; the title showing 150 once more marks the info screen as
        // ready.
        info()!!.findViewById<View>(R.id.retryBtn).performClick()
        waitFor { info()?.findViewById<TextView>(R.id.titleTv)?.text?.contains("150") == true }
        // The pay button takes one tap in half a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        payOnce(debtOff, info, pick, paid = true)
        waitFor { info()!!.findViewById<View>(R.id.debtSuccessCancelView).visibility == View.VISIBLE }
        // After the paid retry the debt endpoint must answer 204, not a debt body.
        assertEquals(204, runBlocking { TankerSdk.sdkComponent.clientApi.getDebtInfo() }.code())
    }

    /** Opens the debt pay-off as the map screen's start does: answers the activity and its info screen's view. */
    private fun openThePayOff(): Pair<DebtOffActivity, () -> View?> {
        server.putDebt(signedIn.token, JsonParser.parseString(DEBT.replace("<token>", signedIn.token)).asJsonObject)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val debtOff = Robolectric.buildActivity(DebtOffActivity::class.java, nextStarted(DebtOffActivity::class.java)).setup().get()
        // Returned as a lambda so each caller looks the info fragment's view up at the time of
        // use; singleOrNull gives null while there is no such fragment, or more than one.
        val info = { debtOff.supportFragmentManager.fragments.filterIsInstance<DebtInfoFragment>().singleOrNull()?.view }
        waitFor { info()?.findViewById<TextView>(R.id.titleTv)?.text?.contains("150") == true }
        return debtOff to info
    }

    /**
     * The pay button opens the payment SDK's method list, where [choose] picks the method; the bank pays or declines
     * ([paid]), and the payment's result goes back to the pay-off. Returns the payment's token.
     */
    private fun payOnce(debtOff: DebtOffActivity, info: () -> View?, choose: (PaymentActivity) -> Unit, paid: Boolean): String {
        // Payment tokens known before the tap let the new payment be found as the one key this
        // attempt adds; single() fails if none or several were created.
        val known = payments.payments.keys.toSet()
        info()!!.findViewById<View>(R.id.payBtn).performClick()
        // The request intent is kept because receiveResult must be given the same intent to match
        // the result to the pay-off's request.
        val request = nextStarted(PaymentActivity::class.java)
        val pay = Robolectric.buildActivity(PaymentActivity::class.java, request).setup().get()
        // Waits until the SDK has filled the method list, since every choose step taps its first
        // row.
        waitFor { pay.findViewById<LinearLayout>(R.id.paymentsdk_methods).childCount > 0 }
        choose(pay)
        val token = (payments.payments.keys - known).single()
        // Settled only after the payment reaches the wait_for_notification status at the payment
        // server.
        waitFor { payments.payments[token]!!.status == "wait_for_notification" }
        payments.settle(token, paid)
        waitFor { pay.findViewById<View>(R.id.paymentsdk_close).visibility == View.VISIBLE }
        // The close button shows once the SDK displays its result, and the result text equals the
        // SDK's success string exactly when paid.
        assertEquals(paid, pay.findViewById<TextView>(R.id.paymentsdk_result).text.toString() == pay.getString(R.string.paymentsdk_payment_success))
        pay.findViewById<Button>(R.id.paymentsdk_close).performClick()
        // Closing finishes the SDK activity with RESULT_OK only when paid.
        assertEquals(paid, shadowOf(pay).resultCode == Activity.RESULT_OK)
        // Robolectric does not pass results between activities, so the SDK's result code and
        // intent are handed to the pay-off activity against the original request.
        shadowOf(debtOff).receiveResult(request, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        return token
    }

    /** Pays the debt on its first try (payOnce), after which the pay-off shows the debt paid. Returns the payment's token. */
    private fun payTheDebt(choose: (PaymentActivity) -> Unit): String {
        val (debtOff, info) = openThePayOff()
        return payOnce(debtOff, info, choose, paid = true).also {
            // The success view showing confirms the pay-off accepted the result before the token
            // is returned.
            waitFor { info()!!.findViewById<View>(R.id.debtSuccessCancelView).visibility == View.VISIBLE }
        }
    }

    private companion object {
        /**
         * One debt of 150 for one order; tests match 150 in titles, and the <token> placeholder is
         * replaced by the signed-in token before use.
         */
        const val DEBT = """{"total": {"debtSum": 150.0, "count": 1, "currencySymbol": "₽"},
            "items": [{"order": {"id": "o-1", "dateCreate": "2026-12-01T10:00:00", "litreCompleted": 3.0,
                                 "debtSumPaidCard": 150.0, "sumPaidCompleted": 150.0},
                       "paymentSdk": {"serviceToken": "service", "payer": {"oauthToken": "<token>", "email": "", "uid": "1"}},
                       "card": {"id": "card-1", "pan": "5555"}, "fuel": {"id": "a95", "marka": "AI-95", "price": "50"},
                       "station": {"name": "Station 1", "iconUrl": "", "brandName": "Brand"}, "currencySymbol": "₽"}]}"""
    }
}
