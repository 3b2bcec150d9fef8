package ru.elranor.android.sdk.navigator

import android.app.Activity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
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

    /** The order sheet of a station that bills by car (Opet, in Turkey), once it lists the user's cars: answers the sheet and its car list. */
    private fun opetSheet(): Pair<FuelFlowView, RecyclerView> {
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "opet", "name": "Opet", "paymentType": "MasterPassTurkey", "columns": {"1": {"fuels": ["a95"]}}},
                "price": [{"fuel": {"id": "a95", "name": "95"}, "cost": 42.0}]}"""
        ).asJsonObject)
        val sheet = FuelFlowView(activity, emptyList(), null, true, "opet", null).also { activity.setContentView(it) }
        waitFor { sheet.findViewById<CarSelectableView>(R.id.tanker_car_selectable)?.isShown == true }
        return sheet to sheet.findViewById<CarSelectableView>(R.id.tanker_car_selectable).findViewById(R.id.tankerRecyclerView)
    }

    /** Taps the list's "Add a car" row at [row], and in the car creator it opens, adds [plate]: answers the creator. */
    private fun addCar(cars: RecyclerView, row: Int, plate: String): ActivityController<CarCreatorActivity> {
        cars.getChildAt(row).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CarCreatorSource.Opet, intent.getSerializableExtra("KEY_EXTRA"))
        val creator = Robolectric.buildActivity(CarCreatorActivity::class.java, intent).setup()
        creator.get().findViewById<EditText>(R.id.tankerNumberEditText).setText(plate)
        creator.get().findViewById<View>(R.id.tankerAddBtn).performClick()
        return creator
    }

    @Test
    fun theSheetAsksForTheCarACarAddedIsListedAndTheChosenCarGoesOnTheOrder() {
        val (sheet, cars) = opetSheet()
        waitFor { cars.rowTitles() == listOf("Add a car") }
        val creator = addCar(cars, 0, "34ABC123")
        waitFor { creator.get().isFinishing }
        creator.pause().stop().destroy()

        assertEquals(listOf("34ABC123"), dataSync.records("token-7", ".ext.maps_common@ynavicarinfo", "cars").map { it["licensePlateNumber"] })
        waitFor { cars.rowTitles() == listOf("34ABC123", "Add a car") }
        cars.getChildAt(0).performClick()
        assertEquals("34ABC123", sheet.orderBuilder?.carInfo?.number)
        // The pump is chosen after the car, then the fuel.
        waitFor { sheet.findViewById<View>(R.id.tanker_column_selector)?.isShown == true }
    }

    @Test
    fun aPlateAlreadyAddedIsAnsweredAndItsCreatorStaysOpen() {
        val (_, cars) = opetSheet()
        waitFor { cars.rowTitles() == listOf("Add a car") }
        addCar(cars, 0, "06XYZ789").also { waitFor { it.get().isFinishing } }.pause().stop().destroy()
        waitFor { cars.rowTitles() == listOf("06XYZ789", "Add a car") }

        // A row takes one tap in half a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val again = addCar(cars, 1, "06XYZ789").get()
        waitFor { ShadowToast.getTextOfLatestToast() == again.getString(R.string.tanker_car_info_search_generic_error_text) }
        assertEquals(false, again.isFinishing)
        assertEquals(1, dataSync.records("token-7", ".ext.maps_common@ynavicarinfo", "cars").size)
    }

    @Test
    fun theCarCreatorClosedOnTheCarAddedAnswersItsCallerOk() {
        val creator = opetSheet().second.let { cars ->
            waitFor { cars.rowTitles() == listOf("Add a car") }
            addCar(cars, 0, "34KLM456").get().also { waitFor { it.isFinishing } }
        }
        // The result that the finished screen hands its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(creator).resultCode)
    }
}
