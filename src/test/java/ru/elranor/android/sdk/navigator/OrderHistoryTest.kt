/*
 * Drives the order history against SignedInApp's station server. finishOrder places an order
 * straight through the SDK's OrderInteractor and polls the client API until the order is complete.
 * The tests then open OrderHistoryActivity, from the side menu row or through
 * TankerSdk.openActivity, and walk its list, details, receipts, tips and split debts by their
 * views. Tips tests first put a tips configuration for station st2; the Google Pay ones also start
 * a PaymentServer, point "payment.backend.url" at it and script Wallet's payer answer. One test
 * builds SplitDebtsViewModel over a reflective proxy ClientApi instead of the server.
 */
package ru.elranor.android.sdk.navigator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.Wallet
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.data.TipsSource
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.data.repository.OrderHistoryRepository
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.elranor.android.sdk.navigator.view.views.order.history.details.OrderHistoryDetailsFragment
import ru.elranor.android.sdk.navigator.view.views.order.history.receipt.OrderReceiptDetailsFragment
import ru.elranor.android.sdk.navigator.view.views.order.history.receipt.OrderReceiptFragment
import ru.elranor.android.sdk.navigator.view.views.order.history.split.SplitDebtsFragment
import ru.elranor.android.sdk.navigator.view.views.order.history.split.SplitDebtsViewModel
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.paying.OrderInteractor
import ru.elranor.android.sdk.navigator.view.views.tips.TipsView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.yandex.mobile.gasstations.view.main.tips.DeferredTipsPushFragment
import ru.yandex.mobile.gasstations.open
import ru.yandex.mobile.gasstations.openFromTheMenu
import paymentserver.PaymentServer
import orderhistory.OrderHistoryRouterImpl
import providers.ContextProvider

/**
 * The order history that the side menu opens: it lists the user's finished orders from the server, and an order's
 * details offer the tips that its station takes.
 */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryTest {

    /**
     * The signed-in app owns the station server that every helper here writes to; both are created
     * per test and closed in tearDown.
     */
    private val signedIn = SignedInApp()
    private val server = signedIn.station

    @After
    fun tearDown() {
        signedIn.close()
        // Wallet's scripted payer and the payment URL property are process-wide, so they are reset
        // here whatever the test set.
        Wallet.reset()
        System.clearProperty("payment.backend.url")
    }

    @Test
    fun theHistoryListsTheFinishedOrder() {
        finishOrder()

        val activity = openHistory(openFromTheMenu(R.id.side_menu_history, OrderHistoryActivity::class.java))
        waitFor { sums(activity).isNotEmpty() }
        // One finished order gives exactly one row with a sum, and its text starts with 500, the
        // money amount finishOrder orders.
        assertEquals(1, sums(activity).size)
        assertTrue(sums(activity).single(), sums(activity).single().startsWith("500"))
    }

    @Test
    fun theHistoryRowIsTitledByItsStationAndTheOrdersReceiptOpensItsPage() {
        finishOrder()
        val activity = openHistory()
        waitFor { sums(activity).isNotEmpty() }
        // The list has more than one kind of row; the order row is the single child that has a
        // sumTv.
        val row = list(activity)!!.let { rv -> (0 until rv.childCount).map(rv::getChildAt).single { it.findViewById<View>(R.id.sumTv) != null } }
        assertEquals("Station 2", row.findViewById<TextView>(R.id.titleTv).text.toString())
        row.performClick()
        // The details fragment is looked up on each poll because it is added only after the row
        // tap.
        val receiptButton = { activity.supportFragmentManager.fragments.filterIsInstance<OrderHistoryDetailsFragment>().singleOrNull()?.view?.findViewById<View>(R.id.receiptBtn) }
        // Shown, not just VISIBLE: the layout has the button VISIBLE from the start, inside the content that the loaded details show.
        waitFor { receiptButton()?.isShown == true }
        receiptButton()!!.performClick()
        // Measuring and laying out the receipts list each time makes it bind its rows before they
        // are counted.
        val receipts = {
            activity.supportFragmentManager.fragments.filterIsInstance<OrderReceiptFragment>().singleOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.recyclerView)?.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }
        }
        waitFor { receipts()?.childCount == 1 }
        receipts()!!.getChildAt(0).performClick()
        // webViewIn finds the web view inside the receipt details fragment's view, whose shadow
        // records the loaded URL.
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<OrderReceiptDetailsFragment>().singleOrNull()?.view?.let(::webViewIn) }
        waitFor { page()?.let { shadowOf(it).lastLoadedUrl } != null }
        // The page URL must begin with the server's URL, the receipt path and the orderId query
        // name; the id value itself is not compared.
        assertTrue(shadowOf(page()).lastLoadedUrl.startsWith("${server.url}receipt?orderId="))
    }

    @Test
    fun theTipsSheetOfTheMapScreensStartKeepsAnOrderRefuelledByTheUserThemselves() {
        val orderId = finishOrderWithTips()
        // A tips banner naming the finished order; on start the map screen shows it as a
        // DeferredTipsPushFragment.
        server.putBanners(JsonParser.parseString("""{"tipsBanner": {"orderId": "$orderId", "title": "Thank the refueller", "subtitle": "Leave a tip"}}""").asJsonObject)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sheet = { main.supportFragmentManager.fragments.filterIsInstance<DeferredTipsPushFragment>().singleOrNull()?.view }
        waitFor { sheet()?.findViewById<View>(R.id.refueledSelfBtn) != null }
        sheet()!!.findViewById<View>(R.id.refueledSelfBtn).performClick()
        // The self-refuelled answer must reach the server for this same order id.
        waitFor { server.refueledSelf(orderId) }
    }

    @Test
    fun theHistoryItemOpensItsDetailsWhereATipIsSent() {
        val orderId = finishOrderWithTips()
        val tipsView = openTips()
        // payTips picks the sum whose text is exactly "100", then taps the pay button's clickable
        // child.
        payTips(tipsView, "100")

        waitFor { server.sentTip(orderId) != null }
        val tip = server.sentTip(orderId)!!
        // The history screen's tip carries its sum, the refueller id r1 from the tips settings,
        // and paymentType History.
        assertEquals(100.0, tip.get("tipsSum").asDouble, 0.0)
        assertEquals("r1", tip.get("tipsRecipient").asString)
        assertEquals("History", tip.get("paymentType").asString)
        // The form switches to its completed container after the tip is sent.
        waitFor { tipsView.findViewById<View>(R.id.completedContainer).visibility == View.VISIBLE }
    }

    /** The map screen's deferred tips sheet (the server's tips banner of a finished order): Leave a tip opens the order's tips over the map. */
    @Test
    fun theMapsDeferredTipsSheetOpensTheOrdersTipsWhereATipIsSent() {
        val orderId = finishOrderWithTips()
        server.putBanners(JsonParser.parseString("""{"tipsBanner": {"orderId": "$orderId", "title": "Thank the refueller", "subtitle": "Leave a tip"}}""").asJsonObject)
        // This test opens the map through the app's open helper rather than building the activity
        // itself as the banner test above does.
        val main = open(MainActivity::class.java)
        val sheet = { main.supportFragmentManager.fragments.filterIsInstance<DeferredTipsPushFragment>().singleOrNull()?.view }
        waitFor { sheet() != null }

        sheet()!!.findViewById<View>(R.id.leaveTipsBtn).performClick()
        val details = { main.supportFragmentManager.fragments.filterIsInstance<OrderHistoryDetailsFragment>().singleOrNull() }
        val tips = { details()?.view?.findViewById<ViewGroup>(R.id.tipsBlock)?.let { block -> findTips(block) } }
        waitFor { tips() != null }
        payTips(tips()!!, "100")
        waitFor { server.sentTip(orderId) != null }
        // A tip sent from the map's sheet carries paymentType AppPush, where one sent from the
        // history screen carries History.
        assertEquals("AppPush", server.sentTip(orderId)!!.get("paymentType").asString)
    }

    @Test
    fun aTipThatTheServerRefusesIsReportedAndTheFormStays() {
        val orderId = finishOrderWithTips()
        val tipsView = openTips()
        // A 50 tip for the same order, sent first straight through the client API, makes the
        // screen's later 100 tip fail; the server still holds the first tip's sum.
        runBlocking {
            TankerSdk.sdkComponent.clientApi.sendTips(orderId, 50.0, "r1", "card-1", TipsSource.History)
        }
        payTips(tipsView, "100")

        waitFor { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.tanker_tips_payment_error) }
        assertEquals(50.0, server.sentTip(orderId)!!.get("tipsSum").asDouble, 0.0)
        // After the failure the completed container stays gone and the tips form stays visible for
        // another try.
        assertEquals(View.GONE, tipsView.findViewById<View>(R.id.completedContainer).visibility)
        assertEquals(View.VISIBLE, tipsView.findViewById<View>(R.id.tipsContainer).visibility)
    }

    @Test
    @Config(shadows = [PlayServicesAvailable::class])
    fun aTipPaidWithGooglePayIsSentWithTheTokenBoundFromThePaymentSheet() {
        // use closes the PaymentServer when the block ends, even when an assertion inside throws.
        PaymentServer().start().use { payments ->
            val (orderId, tipsView) = payTipsWithGooglePay(payments, Activity.RESULT_OK)

            waitFor { server.sentTip(orderId) != null }
            // The tip's msisdn must be the key of the single token the payment server issued;
            // single() fails unless exactly one was issued.
            assertEquals(payments.googlePayTokens.keys.single(), server.sentTip(orderId)!!.get("msisdn").asString)
            waitFor { tipsView.findViewById<View>(R.id.completedContainer).visibility == View.VISIBLE }
        }
    }

    @Test
    @Config(shadows = [PlayServicesAvailable::class])
    fun aPaymentSheetThatTheUserCancelsSendsNoTipAndTheFormStays() {
        PaymentServer().start().use { payments ->
            val (orderId, tipsView) = payTipsWithGooglePay(payments, Activity.RESULT_CANCELED)

            assertGooglePayTipRefused(orderId, tipsView)
            // A cancelled sheet adds no token to the payment server.
            assertTrue(payments.googlePayTokens.isEmpty())
        }
    }

    @Test
    @Config(shadows = [PlayServicesAvailable::class])
    fun aGooglePayTokenThatThePaymentServerRefusesSendsNoTipAndTheFormStays() {
        // With issued = false the payer still returns its token, but the payment server was never
        // given it and refuses it.
        PaymentServer().start().use { payments ->
            val (orderId, tipsView) = payTipsWithGooglePay(payments, Activity.RESULT_OK, issued = false)

            assertGooglePayTipRefused(orderId, tipsView)
        }
    }

    @Test
    fun theDebtOfASplitOrderOpensFromTheHistoryAndIsPaidOff() {
        finishOrder(split = true)
        val activity = openHistory()
        // The split order leaves a debt row on the history screen, which opens SplitDebtsFragment.
        waitFor { activity.findViewById<View>(R.id.debtTv)?.isShown == true }
        activity.findViewById<View>(R.id.debtTv).performClick()

        val debts = {
            activity.supportFragmentManager.fragments.filterIsInstance<SplitDebtsFragment>().singleOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.recyclerView)?.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }
        }
        waitFor { debts()?.childCount == 1 }
        // One open debt, whose remaining text ends in 250.0: half of the 500 order.
        assertTrue(debts()!!.getChildAt(0).findViewById<TextView>(R.id.remainsTv).text.endsWith(" 250.0"))
        // The pay-off button is a group; the one child with a click listener is the view tapped.
        debts()!!.getChildAt(0).findViewById<ViewGroup>(R.id.payOffBtn).let { pay -> (0 until pay.childCount).map(pay::getChildAt).single { it.hasOnClickListeners() } }.performClick()
        // A paid debt shows its closed icon and hides its pay-off button.
        waitFor { debts()?.getChildAt(0)?.findViewById<View>(R.id.splitClosedIv)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, debts()!!.getChildAt(0).findViewById<View>(R.id.payOffBtn).visibility)
    }

    /** Once the debt is paid off the history loads again, and lists the order once, not twice. */
    @Test
    fun theHistoryLoadedAgainAfterTheDebtIsPaidOffListsTheOrderOnce() {
        finishOrder(split = true)
        val activity = openHistory()
        waitFor { activity.findViewById<View>(R.id.debtTv)?.isShown == true }
        activity.findViewById<View>(R.id.debtTv).performClick()
        val debts = { activity.supportFragmentManager.fragments.filterIsInstance<SplitDebtsFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) } }
        waitFor { debts()?.childCount == 1 }
        debts()!!.getChildAt(0).findViewById<ViewGroup>(R.id.payOffBtn).let { pay -> (0 until pay.childCount).map(pay::getChildAt).single { it.hasOnClickListeners() } }.performClick()

        // The history loaded again owes nothing, so its debt row hides, and its list follows.
        waitFor { activity.findViewById<View>(R.id.debtTv).visibility != View.VISIBLE && sums(activity).isNotEmpty() }
        // Exactly one row after the reload shows the list was replaced, not appended to.
        assertEquals(1, sums(activity).size)
    }

    /** The debts loaded again when the server lists none any more show none, not those of the load before. */
    @Test
    fun theDebtsLoadedAgainWithNoneLeftShowNone() {
        val info = Split.DebtInfo(0, "Debts", "", null, null, null)
        // Answers are taken in order: the first load gets one open debt of 250.0, the second gets
        // none.
        val answers = ArrayDeque(listOf(
            Split.DebtInfoResponse(info, listOf(Split.DebtItem("o1", emptyList(), "250.0", "250.0", null, Split.DebtStatus.Open))),
            Split.DebtInfoResponse(info, emptyList()),
        ))
        // The proxy answers getSplits from the queue and returns null for every other ClientApi
        // method.
        val api = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ClientApi::class.java)) { _, method, _ ->
            if (method.name == "getSplits") answers.removeFirst() else null
        } as ClientApi
        // The view model loads once on creation, as the first wait shows without any loadData
        // call.
        val viewModel = SplitDebtsViewModel(OrderHistoryRouterImpl(), OrderHistoryRepository(api), ContextProvider(RuntimeEnvironment.getApplication()))
        waitFor { viewModel.debts.value?.size == 1 }
        // loadData takes the queue's second answer, and the debts must become empty rather than
        // keep the first load's item.
        viewModel.loadData()
        waitFor { viewModel.debts.value?.isEmpty() == true }
    }

    /**
     * A finished order at station 2, whose station takes tips (sums 50 and 100, one refueller, paid by [payment], by
     * default card-1; [googlePay] the payment settings of Google Pay, if offered).
     */
    private fun finishOrderWithTips(
        payment: String = """{"id": "card-1", "type": "card", "name": "4111111111111111"}""",
        googlePay: String = "null",
    ): String {
        // The tips for st2 are put before the order is finished, so its details find them. payment
        // and googlePay are spliced into the JSON as raw text, so each must be valid JSON; the
        // default "null" gives a JSON null.
        server.putTips("st2", JsonParser.parseString(
            """{"items": [{"title": "50", "value": 50.0}, {"title": "100", "value": 100.0}], "custom": false,
                "paymentSdk": {"serviceToken": "service", "googlePay": $googlePay}, "payment": $payment,
                "tipsSettings": {"refullers": [{"id": "r1", "phone": "+79990000000", "fullName": "Ivan"}], "cupMode": true}}"""
        ).asJsonObject)
        return finishOrder()
    }

    /**
     * Pays the tips of an order paid with Google Pay: the payer's sheet, opened over the payment screen, answers
     * [resultCode] with a token that Google Pay issued to [payments] unless [issued] is false. Returns the order id
     * and its tips.
     */
    private fun payTipsWithGooglePay(payments: PaymentServer, resultCode: Int, issued: Boolean = true): Pair<String, TipsView> {
        // The order matters here: the payment URL, the issued token and the payer's answer are all
        // set before googleAuth.update(true) rebuilds the session, and before any tip is paid.
        System.setProperty("payment.backend.url", payments.url)
        val token = """{"signature": "s1", "signedMessage": "m1"}"""
        // The payment server is given the Base64 encoding of the token's JSON text.
        if (issued) payments.issueGooglePayToken(java.util.Base64.getEncoder().encodeToString(token.toByteArray()))
        Wallet.payerPays(token, "MIR")
        // The device now offers Google Pay: the SDK's session is built again and checks readiness anew.
        TankerSdk.sdkComponent.googleAuth.update(true)
        // An empty id with type GooglePay makes the order's payment Google Pay, with the gateway
        // settings given for the tips.
        val orderId = finishOrderWithTips(
            payment = """{"id": "", "type": "GooglePay"}""",
            googlePay = """{"type": "Gateway", "gateway": "payture", "gatewayMerchantId": "m1"}"""
        )
        val tipsView = openTips()
        payTips(tipsView, "100")

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Paying the tips starts PaymentActivity on the application; the test waits for that
        // intent and then opens the activity from it.
        waitFor { app.peekNextStartedActivity()?.component?.className == PaymentActivity::class.java.name }
        val paying = open(PaymentActivity::class.java, app.nextStartedActivity)
        waitFor { shadowOf(paying).peekNextStartedActivityForResult() != null }
        val sheet = shadowOf(paying).nextStartedActivityForResult.intent
        // The Google Pay sheet started for a result is answered by hand with resultCode and the
        // payment data extra that the sheet's own intent carries.
        shadowOf(paying).receiveResult(sheet, resultCode,
            Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA, sheet.getStringExtra(PaymentData.EXTRA_PAYMENT_DATA)))
        // The helper returns only once the payment screen is finishing, so callers check the
        // outcome after the sheet's result has been handled.
        waitFor { paying.isFinishing }
        return orderId to tipsView
    }

    /** The tips screen reports the payment failed, sends no tip and keeps its form for another try. */
    private fun assertGooglePayTipRefused(orderId: String, tipsView: TipsView) {
        waitFor { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.tanker_tips_payment_error) }
        assertEquals(null, server.sentTip(orderId))
        assertEquals(View.GONE, tipsView.findViewById<View>(R.id.completedContainer).visibility)
        assertEquals(View.VISIBLE, tipsView.findViewById<View>(R.id.tipsContainer).visibility)
    }

    /** Opens the history, taps its order and waits for the tips in the order's details. */
    private fun openTips(): TipsView {
        // The details open from the single order row, and findTips searches them until a TipsView
        // exists.
        val activity = openHistory()
        waitFor { sums(activity).isNotEmpty() }
        list(activity)!!.let { rv -> (0 until rv.childCount).map(rv::getChildAt).single { it.findViewById<View>(R.id.sumTv) != null } }.performClick()
        val details = { activity.supportFragmentManager.fragments.filterIsInstance<OrderHistoryDetailsFragment>().singleOrNull() }
        val tips = { details()?.view?.findViewById<ViewGroup>(R.id.tipsBlock)?.let { block -> findTips(block) } }
        waitFor { tips() != null }
        return tips()!!
    }

    /** Chooses the [sum] among the tips sums and pays. */
    private fun payTips(tipsView: TipsView, sum: String) {
        // Laid out 1000×200 so the sums row binds; each child must be a TextView and is matched on
        // its exact text, for example "100".
        val sumsRv = tipsView.findViewById<RecyclerView>(R.id.tipsSumsRv).also { it.measure(0, 0); it.layout(0, 0, 1000, 200) }
        (0 until sumsRv.childCount).map { sumsRv.getChildAt(it) as TextView }.single { it.text == sum }.performClick()
        // As with the pay-off button, the pay button's click listener is on one of its children,
        // and exactly one child may have one.
        tipsView.findViewById<ViewGroup>(R.id.payBtn).let { pay -> (0 until pay.childCount).map(pay::getChildAt).single { it.hasOnClickListeners() } }.performClick()
    }

    /** Orders 500 of 95 at station 2 (paid in two parts if [split]) and polls the order until the station finishes it; returns its id. */
    private fun finishOrder(split: Boolean = false): String {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "columns": {"1": {}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}]}"""
        ).asJsonObject)
        // runBlocking holds the test thread until the order is complete; the polling loop has no
        // delay or limit, so it returns only once the server reports Completed.
        return runBlocking {
            val api = TankerSdk.sdkComponent.clientApi
            val order = OrderInteractor(api, LocationProvider(), TankerSdk).makeOrder(OrderBuilder().apply {
                // The station is loaded through the SDK, so the builder carries its info; column 1
                // is the station's only column.
                stationInfo = TankerSdk.sdkComponent.stationService.loadStation("st2")
                column = 1
                offer = Offer(orderType = OrderType.Money, orderVolume = 500.0, fuel = Fuel(id = "a95"))
                payment = Payment().apply { id = "card-1"; type = "card" }
                // With split true the order is paid in two parts, which later leaves the 250.0
                // debt.
                this.split = split
            })
            while (api.polling(order.orderId).status != StatusOrder.Completed) Unit
            order.orderId
        }
    }

    /** Opens the history with [intent], by default the SDK's that the side menu's row calls. */
    private fun openHistory(intent: Intent = TankerSdk.openActivity(OrderHistoryActivity::class.java, null).let {
        // The default argument calls openActivity and takes the intent it started from the
        // application's shadow; nextStartedActivity removes it from the queue.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }): OrderHistoryActivity = open(OrderHistoryActivity::class.java, intent)

    /**
     * Gives null until the history list is inflated; otherwise it lays the list out so its rows
     * are bound.
     */
    private fun list(activity: OrderHistoryActivity) =
        activity.findViewById<RecyclerView>(R.id.historyRv)?.also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }

    /**
     * The sum texts of the rows that have a sumTv, in order; empty when there is no list or no
     * such row.
     */
    private fun sums(activity: OrderHistoryActivity) = list(activity)?.let { rv ->
        (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.sumTv)?.text?.toString() }
    }.orEmpty()

    /**
     * Depth-first over children in order: the first TipsView found is returned, or null when the
     * subtree has none.
     */
    private fun findTips(group: ViewGroup): TipsView? = (0 until group.childCount).map { group.getChildAt(it) }
        .firstNotNullOfOrNull { it as? TipsView ?: (it as? ViewGroup)?.let(::findTips) }
}

/** Google Play services as on a phone that has them (under Robolectric the real check never answers SUCCESS). */
@Implements(GoogleApiAvailability::class)
class PlayServicesAvailable {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
