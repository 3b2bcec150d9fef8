package ru.elranor.android.sdk.navigator

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import datasyncserver.DataSyncServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorActivity
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorSource
import ru.elranor.android.sdk.navigator.view.views.car.select.CarSelectableView
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowView
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R

/** The order of a station that bills by car (MasterPass): the sheet asks for the car, kept in the user's data sync. */
@RunWith(RobolectricTestRunner::class)
class CarChoiceTest {

    private val activity = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
    private val server = startSdkOnTwoFuelStation(7L)
    private val dataSync = DataSyncServer().start().also { System.setProperty("datasync.url", it.url) }

    @After
    fun tearDown() {
        dataSync.close()
        closeSdkServer(server)
    }

    private fun RecyclerView.rowTitles() = (0 until childCount).mapNotNull { (getChildAt(it) as? ListItemComponent)?.getTitle() }

    @Test
    fun theSheetAsksForTheCarACarAddedIsListedAndTheChosenCarGoesOnTheOrder() {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "opet", "name": "Opet", "paymentType": "MasterPassTurkey", "columns": {"1": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95"}, "cost": 42.0}]}"""
        ).asJsonObject)
        val sheet = FuelFlowView(activity, emptyList(), null, true, "opet", null).also { activity.setContentView(it) }
        waitFor { sheet.findViewById<CarSelectableView>(R.id.tanker_car_selectable)?.isShown == true }
        val cars = sheet.findViewById<CarSelectableView>(R.id.tanker_car_selectable).findViewById<RecyclerView>(R.id.tankerRecyclerView)
        waitFor { cars.rowTitles() == listOf("Add a car") }

        cars.getChildAt(0).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CarCreatorSource.Opet, intent.getSerializableExtra("KEY_EXTRA"))
        val creator = Robolectric.buildActivity(CarCreatorActivity::class.java, intent).setup()
        creator.get().findViewById<EditText>(R.id.tankerNumberEditText).setText("34ABC123")
        creator.get().findViewById<View>(R.id.tankerAddBtn).performClick()
        waitFor { creator.get().isFinishing }
        creator.pause().stop().destroy()

        assertEquals(listOf("34ABC123"), dataSync.records("token-7", ".ext.maps_common@ynavicarinfo", "cars").map { it["licensePlateNumber"] })
        waitFor { cars.rowTitles() == listOf("34ABC123", "Add a car") }
        cars.getChildAt(0).performClick()
        assertEquals("34ABC123", sheet.orderBuilder?.carInfo?.number)
        // The pump is chosen after the car, then the fuel.
        waitFor { sheet.findViewById<View>(R.id.tanker_column_selector)?.isShown == true }
    }
}
