/*
 * Runs a whole MasterPass order from the map. The country preference is set to Turkey before
 * SignedInApp is built, a DataSyncServer holds the user's car, and a MasterPass wallet with one
 * registered card pays. The test taps the station pin and its refuel button, chooses car, pump and
 * fuel on the order sheet, opens PaymentActivity from the sheet, picks the wallet card and pays.
 * It checks that no order create request reaches the station server while the wallet's purchase is
 * pending, and that one does after the purchase is settled as paid.
 */
package ru.elranor.android.sdk.navigator

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cardform.CardForm
import cardtek.masterpass.attributes.MasterPassEditText
import com.google.gson.JsonParser
import datasyncserver.DataSyncServer
import kotlinx.coroutines.runBlocking
import navigation.PayingViewState
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncManager
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarInfo
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.paying.PayingFragmentDialog
import ru.elranor.android.sdk.navigator.view.views.refuel.opet.payment.MasterPassPaymentDialogFragment
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.view.main.payFromTheSheet
import ru.yandex.mobile.gasstations.view.main.tapStationPin
import ru.yandex.mobile.gasstations.view.order.OrderView

/** An order at a MasterPass station of the map, in Turkey (the developer settings' country), paid from the user's MasterPass wallet. */
@RunWith(RobolectricTestRunner::class)
class MasterPassOrderTest {

    /**
     * commit() runs first, as the receiver of let, so the country is written synchronously before
     * SignedInApp is constructed.
     */
    private val signedIn = AppCore.settingsManager.preferences.edit().putString(AppCore.settingsManager.countryKey(), "Turkey").commit()
        .let { SignedInApp() }
    private val server = signedIn.station
    /**
     * The data sync server's URL is published as the "datasync.url" system property as soon as it
     * starts; tearDown closes it before the signed-in app.
     */
    private val dataSync = DataSyncServer().start().also { System.setProperty("datasync.url", it.url) }

    @After
    fun tearDown() {
        dataSync.close()
        signedIn.close()
    }

    /**
     * Exact 1080×2000 specs and a layout make the RecyclerView bind rows that childCount and
     * getChildAt can see.
     */
    private fun RecyclerView.laidOut() = apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2000)
    }

    @Test
    fun aMasterPassOrderIsPlacedOnceTheWalletsPurchaseIsPaid() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "opet", "name": "Opet", "objectType": 0, "location": {"lat": 55.75, "lon": 37.62},
                            "paymentType": "MasterPassTurkey", "columns": {"1": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0}],
                "userOrder": {"orderType": "money", "orderVolume": 500.0}, "training": ["PrePay"]}"""
        ).asJsonObject)
        // The user's car, and the MasterPass wallet of the user's phone with one card (the wallet keeps the phone as its last used).
        runBlocking { DataSyncManager.getCarClient().saveCar(CarInfo("car-1", null, null, null, null, "", "34ABC123", null)) }
        // Setting the private static instance field to null by reflection makes
        // MasterPassComponent.get build a new component for this test.
        MasterPassComponent::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        // The wallet manager is keyed by the same string that the card form below carries as its
        // last argument.
        val wallet = MasterPassComponent.get(app).managerFor("905550000006")
        runBlocking {
            wallet.registerCard(CardForm(MasterPassEditText(app).apply { setText("4111111111111111") }, "1230",
                MasterPassEditText(app).apply { setText("123") }, "IVAN PETROV", "Fuel card", "905550000006"))
        }

        // The station's pin, its card's refuel button; the sheet asks for the car, then the pump and the fuel.
        val main = tapStationPin("opet", "Opet")
        // The refuel button is on the station card that tapStationPin left open.
        main.window.decorView.findViewById<View>(R.id.tankerFuelBtn).performClick()
        waitFor { main.window.decorView.findViewById<OrderView>(R.id.order_view) != null }
        val sheet = main.window.decorView.findViewById<OrderView>(R.id.order_view)
        // Each lookup is a lambda, so it is evaluated again on every poll; takeIf { isShown }
        // keeps a hidden step's list out, so only the current step matches.
        val cars = { sheet.findViewById<View>(R.id.tanker_car_selectable)?.takeIf { it.isShown }?.findViewById<RecyclerView>(R.id.tankerRecyclerView)?.laidOut() }
        waitFor { (cars()?.childCount ?: 0) == 2 }
        // The first car row is tapped, and the pump list shows only after that choice.
        cars()!!.getChildAt(0).performClick()
        val pumps = { sheet.findViewById<View>(R.id.tanker_column_selector)?.takeIf { it.isShown }?.findViewById<RecyclerView>(R.id.recyclerView)?.laidOut() }
        waitFor { (pumps()?.childCount ?: 0) == 1 }
        pumps()!!.getChildAt(0).performClick()
        val fuels = { sheet.findViewById<View>(R.id.tanker_fuel_offers)?.takeIf { it.isShown }?.findViewById<RecyclerView>(R.id.recyclerView)?.laidOut() }
        waitFor { (fuels()?.childCount ?: 0) == 1 }
        fuels()!!.getChildAt(0).performClick()
        waitFor { sheet.findViewById<View>(R.id.tanker_pre_order)?.isShown == true }

        // The payment opens on the wallet's cards (the card and the add row); the card chosen, pay.
        val activity = Robolectric.buildActivity(PaymentActivity::class.java, payFromTheSheet(main, sheet)).setup().get()
        val fragments = { activity.supportFragmentManager.fragments }
        val payment = { fragments().filterIsInstance<MasterPassPaymentDialogFragment>().singleOrNull()?.view }
        val walletCards = { payment()?.findViewById<RecyclerView>(R.id.recyclerView) }
        waitFor { walletCards()?.childCount == 2 }
        walletCards()!!.getChildAt(0).performClick()
        // The click listener sits on the pay button's inner tankerContainerBtn, so that inner view
        // is the one clicked.
        payment()!!.findViewById<View>(R.id.tankerPayBtn).findViewById<View>(R.id.tankerContainerBtn).performClick()

        // The wallet's purchase waits for its bank, and the order is placed only once it is paid.
        waitFor { wallet.service.pendingPurchases().size == 1 }
        val paying = fragments().filterIsInstance<PayingFragmentDialog>().single().viewModel
        assertFalse("POST /api/order/create" in server.requests)
        // Settling with paid = true is what lets the paying dialog go on and place the order.
        wallet.service.settlePurchase(wallet.service.pendingPurchases().single(), paid = true)
        // The paying view model gets up to 15 seconds to reach Fueling, which follows order
        // creation.
        waitFor(15_000) { paying.viewState.value is PayingViewState.Fueling }
        assertTrue("POST /api/order/create" in server.requests)
    }
}
