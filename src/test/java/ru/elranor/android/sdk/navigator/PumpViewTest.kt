package ru.elranor.android.sdk.navigator

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.tanker_view_pump.view.editSumView
import kotlinx.android.synthetic.main.tanker_view_pump.view.editVolumeView
import kotlinx.android.synthetic.main.tanker_view_pump.view.fuelAmountProgressView
import kotlinx.android.synthetic.main.tanker_view_pump.view.fullTankTv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowView
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.view.main.orderSheetOf
import ru.yandex.mobile.gasstations.view.main.tapStationPin

/** The pump on the amount step of the order sheet that a station's card opens: the order that its slider's level picks and how it shows it. */
@RunWith(RobolectricTestRunner::class)
class PumpViewTest {

    private val signedIn = SignedInApp()

    @After
    fun tearDown() = signedIn.close()

    private fun PumpView.shown(button: android.view.View) =
        button.findViewById<TextView>(R.id.valueTv).text.toString()

    private fun putStation() = signedIn.station.putStation(JsonParser.parseString(
        """{"station": {"id": "st1", "name": "Station 1", "objectType": 0, "location": {"lat": 55.75, "lon": 37.62},
                        "columns": {"1": {"fuels": ["dt"]}, "2": {"fuels": ["a95"]}}},
            "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 10.0},
                      {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}],
            "currencySymbol": "₽", "userOrder": {"orderType": "money", "orderVolume": 500.0}, "training": ["PrePay"]}"""
    ).asJsonObject)

    @Test
    fun theSliderLevelRoundsUpToTheNextAmountAndOnlyTheTopOrdersAFullTankShownWithItsVolumeAndSum() {
        // 95 at 10 a litre: the amounts run from 50 (money) and 6 l (60) up to the full tank of 60 l (600).
        putStation()
        val sheet = orderSheetOf(tapStationPin("st1", "Station 1"))
        val pump = sheet.findViewById<PumpView>(R.id.pumpView)
        val order = generateSequence(pump.parent) { it.parent }.filterIsInstance<FuelFlowView>().first().orderBuilder!!

        // A level just above the first amount is the second one, 6 l.
        pump.fuelAmountProgressView.onProgressChanged(0.1f / pump.progressRange.last)
        assertFalse(pump.fullTankTv.isSelected)
        assertEquals(OrderType.Liters to 6.0, order.orderType to order.orderVolume)

        pump.fuelAmountProgressView.onProgressChanged(1f)
        assertTrue(pump.fullTankTv.isSelected)
        assertEquals(OrderType.Liters to 60.0, order.orderType to order.orderVolume)
        assertEquals("600 ₽", pump.shown(pump.editSumView))
        assertEquals("Full tank (60 l)", pump.shown(pump.editVolumeView))
    }

    @Test
    fun aHeldPlusEndsItsHoldWhenItsGestureIsCancelled() {
        putStation()
        val pump = orderSheetOf(tapStationPin("st1", "Station 1")).findViewById<PumpView>(R.id.pumpView)
        // The sheet stops its repeating step when the pump tells it that the hold ended.
        var holdsEnded = 0
        val sheetsUnHold = pump.onUnHold
        pump.onUnHold = { holdsEnded++; sheetsUnHold() }

        // A parent that takes the gesture over (to scroll) cancels it instead of releasing it.
        val plus = pump.findViewById<View>(R.id.tankerPlusView)
        plus.performLongClick()
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))

        assertEquals(1, holdsEnded)
    }
}
