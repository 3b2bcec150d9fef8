package ru.yandex.mobile.gasstations.view.main

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.yandex.mapkit.map.PlacemarkMapObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.payAtTheCheckout
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import ru.yandex.mobile.gasstations.view.order.OrderView
import ru.yandex.mobile.gasstations.view.station.StationView

/** Refuelling as the user does it: the station's pin on the map, its card, the order sheet, the checkout's pay button. */
@RunWith(RobolectricTestRunner::class)
class RefuelFromTheMapTest {

    private val app = SignedInApp()

    @After
    fun tearDown() = app.close()

    /** The station server's station st1: two pumps, a fuel on each. */
    private fun putStation() {
        app.station.putStation(JsonParser.parseString(
            """{"station": {"id": "st1", "name": "Station 1", "objectType": 0, "location": {"lat": 55.75, "lon": 37.62},
                            "columns": {"1": {"fuels": ["dt"]}, "2": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 50.0},
                          {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}],
                "userOrder": {"orderType": "money", "orderVolume": 500.0}, "training": ["PrePay"]}"""
        ).asJsonObject)
    }

    @Test
    fun aTappedStationPinIsRefuelledThroughItsCardTheOrderSheetAndTheCheckout() {
        putStation()
        // The map screen loads its stations from the server: the station's pin shows, and the app's station card opens on its tap.
        val main = tapStationPin("st1", "Station 1")
        val card = main.window.decorView.findViewById<View>(R.id.tankerContainerContent)
        assertEquals(StationView::class.java, generateSequence(card.parent) { it.parent }.first { it is StationView || it is OrderView }.javaClass)

        // The checkout that the order sheet opens takes the user's card; its pay button makes the order at the server.
        payAtTheCheckout(app.station, payFromTheSheet(main, orderSheetOf(main)))
    }

    @Test
    fun backOnTheOrderSheetStepsBackInTheSdkThenClosesTheSheet() {
        putStation()
        val main = tapStationPin("st1", "Station 1")
        val sheet = fuelStepOf(main)

        // The station SDK's sheet takes the back press first: from the fuel step back to the column step.
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { sheet.list(R.id.tanker_column_selector) != null && sheet.list(R.id.tanker_fuel_offers) == null }
        assertTrue(sheet.isShown)

        // At its first step the SDK has nothing left: the back press closes the order sheet and the map's row shows again.
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { !sheet.isShown && main.findViewById<View>(R.id.mainContentContainer).isShown }
    }
}

/**
 * Starts the map screen on the station server's stations and taps the pin of station [id]: answers the map screen once
 * the app's station card shows the station's [name].
 */
internal fun tapStationPin(id: String, name: String): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val root = main.window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 2200)
    val map = main.findViewById<MapWrapper>(R.id.mapView)
    fun pin() = map.mapWindow.shownObjects().filterIsInstance<PlacemarkMapObject>().firstOrNull { (it.userData as? StationPoint)?.id == id }
    waitFor { pin() != null }
    val at = map.mapWindow.worldToScreen(pin()!!.geometry)!!
    val now = SystemClock.uptimeMillis()
    map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
    map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0))
    val card = { root.findViewById<View>(R.id.tankerContainerContent)?.takeIf { it.isShown } }
    waitFor { card() != null && root.findViewById<TextView>(R.id.tankerTitleTv)?.text == name }
    return main
}

/** The order sheet's list on its step [screen], laid out, while that step shows. */
private fun OrderView.list(screen: Int) = findViewById<View>(screen)?.takeIf { it.isShown }?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 2000)
}

/**
 * Taps the shown station card's refuel button; in the order sheet that opens, chooses the second of the station's two
 * pumps (a station paid by barcode chooses its pump 1 itself): answers the sheet once it shows that pump's one fuel.
 */
private fun fuelStepOf(main: MainActivity): OrderView {
    val root = main.window.decorView
    root.findViewById<View>(R.id.tankerFuelBtn).performClick()
    waitFor { root.findViewById<OrderView>(R.id.order_view) != null }
    val sheet = root.findViewById<OrderView>(R.id.order_view)
    waitFor { (sheet.list(R.id.tanker_column_selector)?.childCount ?: 0) == 2 || sheet.list(R.id.tanker_fuel_offers) != null }
    sheet.list(R.id.tanker_column_selector)?.getChildAt(1)?.performClick()
    waitFor { (sheet.list(R.id.tanker_fuel_offers)?.childCount ?: 0) == 1 }
    return sheet
}

/** The order sheet of [fuelStepOf] with its fuel chosen: answered once it shows its amount step. */
internal fun orderSheetOf(main: MainActivity): OrderView = fuelStepOf(main).apply {
    list(R.id.tanker_fuel_offers)!!.getChildAt(0).performClick()
    waitFor { findViewById<View>(R.id.tanker_pre_order)?.isShown == true }
}

/** Taps the order [sheet]'s pay button and answers the intent of the payment screen (the checkout) that the sheet starts. */
internal fun payFromTheSheet(main: MainActivity, sheet: OrderView): Intent {
    sheet.findViewById<View>(R.id.tanker_pre_order).findViewById<View>(R.id.payBtn).performClick()
    val started = mutableListOf<Intent>()
    fun paymentStart() = started.firstOrNull { it.component?.className == PaymentActivity::class.java.name }
    waitFor { generateSequence { shadowOf(main).nextStartedActivity }.toCollection(started); paymentStart() != null }
    return paymentStart()!!
}
