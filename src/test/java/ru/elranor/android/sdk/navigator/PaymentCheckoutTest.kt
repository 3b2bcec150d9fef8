/*
 * Exercises the checkout opened from a tapped station pin: the sum and the points switch, choosing
 * among the server's cards, tips with a filterable recipient list, a refused checkout with retry,
 * and corporate cards that need a vehicle before an order is created. Every test starts from the
 * same server state of two cards and station st2 and reaches the payment screen through
 * checkoutFromTheMap. Views are polled with waitFor because the data arrives asynchronously.
 * Assertions look both at views and at the request lines the server records, such as POST
 * /api/order/create.
 */
package ru.elranor.android.sdk.navigator

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PlusSwitcherView
import ru.elranor.android.sdk.navigator.view.views.payment.corp.CorpVehicleListFragment
import ru.elranor.android.sdk.navigator.view.views.payment.select.SelectPaymentDialogFragment
import ru.elranor.android.sdk.navigator.view.views.refuel.flow.tipsrecipient.TipsRecipientDialogFragment
import ru.elranor.android.sdk.navigator.view.widgets.PaymentButton
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.view.main.orderSheetOf
import ru.yandex.mobile.gasstations.view.main.payFromTheSheet
import ru.yandex.mobile.gasstations.view.main.tapStationPin

/** The checkout that the order sheet of a station tapped on the map opens, and its payment-method choice, against the station server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaymentCheckoutTest {

    private val signedIn = SignedInApp()
    /**
     * The two cards give the selection sheet its two rows.
     */
    private val server = signedIn.station.apply {
        putCard(signedIn.token, JsonParser.parseString("""{"id": "c1", "type": "Yandex", "name": "4111111111111111"}""").asJsonObject)
        putCard(signedIn.token, JsonParser.parseString("""{"id": "c2", "type": "Yandex", "name": "5500000000000004"}""").asJsonObject)
        // station("a95") prices 95 alongside diesel; station() with no fuels prices only diesel,
        // which the refused-checkout test relies on.
        putStation(station("a95"))
    }

    @After
    fun tearDown() = signedIn.close()

    /** Station 2 on the map, its pump 1 selling diesel and pump 2 the fuels [fuels] (priced 50 each, diesel 60); the user orders 500 there. */
    private fun station(vararg fuels: String) = JsonParser.parseString(
        """{"station": {"id": "st2", "name": "Station 2", "objectType": 0, "location": {"lat": 55.75, "lon": 37.62},
                        "columns": {"1": {"fuels": ["dt"]}, "2": {"fuels": ["a95"]}}},
            "price": [${fuels.joinToString { """{"fuel": {"id": "$it", "name": "95", "marka": "AI"}, "cost": 50.0}, """ }}
                      {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}],
            "userOrder": {"orderType": "money", "orderVolume": 500.0}, "training": ["PrePay"]}"""
    ).asJsonObject

    /** Orders 500 of 95 at station 2 from its pin on the map (after [beforeCheckout]): answers the payment screen that opens on the checkout. */
    private fun checkoutFromTheMap(beforeCheckout: () -> Unit = {}): PaymentActivity {
        val main = tapStationPin("st2", "Station 2")
        val started = payFromTheSheet(main, orderSheetOf(main))
        // The hook runs after the order sheet has produced its intent but before the payment
        // screen starts, so server changes made there are seen by the checkout's first request.
        beforeCheckout()
        return Robolectric.buildActivity(PaymentActivity::class.java, started).setup().get()
    }

    /**
     * single() throws while no checkout fragment is attached or more than one is, which is why the
     * waits wrap this call in runCatching.
     */
    private fun checkoutView(activity: PaymentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<PaymentCheckoutFragmentDialog>().single().requireView()

    /**
     * A RecyclerView makes its rows only during layout, so it is measured and laid out at 1000 by
     * 2000 first; only rows holding a card_pan view count as card rows.
     */
    private fun rows(root: View): List<View> = root.findViewById<RecyclerView>(R.id.listview).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.card_pan) != null }
    }

    @Test
    fun theCheckoutShowsTheSumSpendsPlusPointsTakesTheChosenMethodAndPaysTheOrder() {
        server.putPlus(signedIn.token, 100.0, 5.0)
        val activity = checkoutFromTheMap()
        val checkout = { checkoutView(activity) }
        val sum = { checkout().findViewById<PaymentButton>(R.id.tankerPayBtn).sum }
        val method = { checkout().findViewById<ListItemComponent>(R.id.selectedPaymentView).getTitle() }
        waitFor { runCatching { sum() }.getOrNull() == "500" }
        assertEquals("Choose a payment method", method())
        // With 100 points and 5.0 set for the user, the stored amount expected is 25, which is 5
        // percent of the 500 ordered.
        assertEquals(25, checkout().findViewById<PlusSwitcherView>(R.id.plusSwitcher).storeAmount)

        // Spending the points takes them off the sum.
        checkout().findViewById<View>(R.id.spendTv).performClick()
        // Spending the 100 points takes 500 down to 400.
        waitFor { sum() == "400" }

        // The method chosen in the sheet is selected on the server and handed back to the checkout.
        checkout().findViewById<View>(R.id.selectedPaymentView).performClick()
        val sheet = { activity.supportFragmentManager.fragments.filterIsInstance<SelectPaymentDialogFragment>().firstOrNull()?.view }
        waitFor { sheet()?.let { rows(it).size } == 2 }
        // The second row is expected to be card c2: the title waited for ends in the last four
        // digits of its name.
        rows(sheet()!!)[1].performClick()
        waitFor { method() == "MasterCard • 0004" }
        assert("POST /api/payments/select" in server.requests)

        checkout().findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()
        waitFor { "POST /api/order/create" in server.requests }
    }

    @Test
    fun thePlusLineFollowsTheSwitch() {
        server.putPlus(signedIn.token, 37.0, 3.0)
        val activity = checkoutFromTheMap()
        val line = { runCatching { checkoutView(activity).findViewById<TextView>(R.id.plusDescriptionTv).text.toString() }.getOrNull() }
        // With 3.0 set against the 500 order, 15 points come back; spending shows the whole
        // balance of 37 instead, and storeTv switches back.
        waitFor { line() == "15 points come back" }
        checkoutView(activity).findViewById<View>(R.id.spendTv).performClick()
        waitFor { line() == "37 points pay for the order" }
        checkoutView(activity).findViewById<View>(R.id.storeTv).performClick()
        waitFor { line() == "15 points come back" }
    }

    @Test
    fun theStationsTipsShowOnTheCheckoutWithTheRefuellersThatTheServerSuggests() {
        server.putTips("st2", JsonParser.parseString(
            """{"items": [{"title": "50", "value": 50.0}, {"title": "100", "value": 100.0}], "paymentSdk": {"serviceToken": "service"},
                "tipsSettings": {"refullers": [{"id": "r1", "phone": "+79990000001", "name": "Ivan"}, {"id": "r2", "phone": "+79990000002", "name": "Oleg"}]}}"""
        ).asJsonObject)
        val activity = checkoutFromTheMap()
        val checkout = { checkoutView(activity) }
        // The tips block appears once the tips set for st2 have loaded; getOrDefault(false) keeps
        // the wait going while the checkout view is absent.
        waitFor { runCatching { checkout().findViewById<View>(R.id.tipsBlock).visibility == View.VISIBLE }.getOrDefault(false) }
        checkout().findViewById<View>(R.id.recipientBtn).performClick()
        // Collects every text of every laid-out recipient row, so names are found whatever the row
        // layout; the list is empty while the dialog is missing.
        val recipients = {
            activity.supportFragmentManager.fragments.filterIsInstance<TipsRecipientDialogFragment>().singleOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.recyclerView)?.let { rv ->
                    rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
                    (0 until rv.childCount).flatMap { texts(rv.getChildAt(it)) }
                }.orEmpty()
        }
        waitFor { recipients().containsAll(listOf("Ivan", "Oleg")) }
        // The typed phone keeps only the refueller whose phone holds it.
        activity.supportFragmentManager.fragments.filterIsInstance<TipsRecipientDialogFragment>().single().requireView()
            .findViewById<EditText>(R.id.phoneEditText).setText("9990000002")
        // 9990000002 occurs in Oleg's +79990000002 but not in Ivan's +79990000001, so only Oleg's
        // row should remain.
        waitFor { "Oleg" in recipients() && "Ivan" !in recipients() }
    }

    /**
     * Depth-first: a TextView, EditText included, gives its own text without descending; a
     * ViewGroup gives its children's texts in order; any other view gives none.
     */
    private fun texts(view: View): List<String> = (view as? TextView)?.let { listOf(it.text.toString()) }
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }.orEmpty()

    @Test
    fun aCheckoutTheServerRefusesShowsTheErrorAndRetryAsksAgain() {
        // The station stops selling the ordered 95 before the checkout: the server prices no order of it.
        val activity = checkoutFromTheMap { server.putStation(station()) }
        val checkout = { checkoutView(activity) }
        waitFor { runCatching { checkout().findViewById<View>(R.id.errorView).visibility == View.VISIBLE }.getOrDefault(false) }
        // Counted before the tap, so the wait proves that retry sent a new checkout request rather
        // than counting the first, failed one.
        val asked = server.requests.count { it == "GET /api/order/checkout" }
        checkout().findViewById<View>(R.id.retryBtn).performClick()
        waitFor { server.requests.count { it == "GET /api/order/checkout" } > asked }
    }

    @Test
    fun aCorporateCardPaysOnlyAfterAVehicleIsChosenFromTheServersList() {
        // enableVehicles on this corporate card is what the test expects to route the pay tap to
        // the vehicle list.
        server.putCard(signedIn.token, JsonParser.parseString(
            """{"id": "corp", "type": "Corp", "name": "Fleet", "corporationKind": "B2BGoClient", "enableVehicles": true}""").asJsonObject)
        server.putVehicles("corp", listOf(
            JsonParser.parseString("""{"vehicle_id": "v1", "license_plate": "A001AA", "model": "Lada"}""").asJsonObject,
            JsonParser.parseString("""{"vehicle_id": "v2", "license_plate": "B002BB", "model": "Kia"}""").asJsonObject))
        // The user's chosen method is the corporate card.
        runBlocking { TankerSdk.sdkComponent.clientApi.setPayment("Corp", "corp") }
        val activity = checkoutFromTheMap()
        val checkout = { checkoutView(activity) }
        waitFor { runCatching { checkout().findViewById<PaymentButton>(R.id.tankerPayBtn).sum }.getOrNull() == "500" }
        // With the corporate card chosen, this tap should open the vehicle list instead of
        // creating an order.
        checkout().findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()

        val sheet = { activity.supportFragmentManager.fragments.filterIsInstance<CorpVehicleListFragment>().singleOrNull()?.view }
        val vehicles = { sheet()?.findViewById<RecyclerView>(R.id.recyclerView)?.let { rv ->
            rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
            (0 until rv.childCount).mapNotNull { rv.getChildAt(it) as? ListItemComponent }
        }.orEmpty() }
        // Titles are the license plates, in the order the server was given them.
        waitFor { vehicles().map { it.getTitle() } == listOf("A001AA", "B002BB") }
        // No order may be created while no vehicle is chosen.
        assertEquals(false, "POST /api/order/create" in server.requests)
        vehicles()[1].performClick()
        waitFor { "POST /api/order/create" in server.requests }
        // Choosing a vehicle also closes the list sheet.
        assertEquals(null, sheet())
    }

    @Test
    fun aCorporateCardWithNoVehiclesShowsTheEmptyListWithItsSearchField() {
        server.putCard(signedIn.token, JsonParser.parseString(
            """{"id": "corp", "type": "Corp", "name": "Fleet", "corporationKind": "B2BGoClient", "enableVehicles": true}""").asJsonObject)
        // The same corporate card, now with an empty vehicle list.
        server.putVehicles("corp", emptyList())
        runBlocking { TankerSdk.sdkComponent.clientApi.setPayment("Corp", "corp") }
        val activity = checkoutFromTheMap()
        waitFor { runCatching { checkoutView(activity).findViewById<PaymentButton>(R.id.tankerPayBtn).sum }.getOrNull() == "500" }
        checkoutView(activity).findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()
        // The empty list has no last row: the sheet must still show its search field rather than fail on it.
        val search = { activity.supportFragmentManager.fragments.filterIsInstance<CorpVehicleListFragment>().singleOrNull()?.view?.findViewById<View>(R.id.queryInputContainer) }
        waitFor { search()?.visibility == View.VISIBLE }
    }
}
