package ru.elranor.android.sdk.navigator

import android.app.Activity
import android.app.Application
import android.widget.TextView
import kotlinx.android.synthetic.main.tanker_view_pump.view.editSumView
import kotlinx.android.synthetic.main.tanker_view_pump.view.editVolumeView
import kotlinx.android.synthetic.main.tanker_view_pump.view.fuelAmountProgressView
import kotlinx.android.synthetic.main.tanker_view_pump.view.fullTankTv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.view.views.order.pre.OrderItem
import ru.elranor.android.sdk.navigator.view.widgets.pump.PumpView
import ru.yandex.mobile.gasstations.R

/** The pump widget: the order it shows and the percent it reports for the slider's level. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PumpViewTest {

    private fun pump(): PumpView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return PumpView(activity, null).also { activity.setContentView(it) }
    }

    private fun PumpView.shown(button: android.view.View) =
        button.findViewById<TextView>(R.id.valueTv).text.toString()

    @Test
    fun aFullTankOrderShowsItsVolumeInTheFullTankTextAndTheSumWithTheCurrency() {
        val view = pump()
        view.currencySymbol = "₽"
        view.state = PumpView.State.Ordered(OrderItem(500.0, 10.0, OrderType.FullTank))

        assertEquals("500 ₽", view.shown(view.editSumView))
        assertEquals("Full tank (10 l)", view.shown(view.editVolumeView))
    }

    @Test
    fun theSliderLevelIsReportedAsAPercentRoundedUpAndOnlyTheTopMarksAFullTank() {
        val view = pump()
        val reported = mutableListOf<Int>()
        view.onProgressChanged = { reported += it }

        view.fuelAmountProgressView.onProgressChanged(0.451f)
        assertFalse(view.fullTankTv.isSelected)
        view.fuelAmountProgressView.onProgressChanged(1f)

        assertEquals(listOf(46, 100), reported)
        assertTrue(view.fullTankTv.isSelected)
    }
}
