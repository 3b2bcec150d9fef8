package ru.yandex.mobile.gasstations.view.searchonroute

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.yandex.mapkit.search.SearchFactory
import dependencies.AppDependencies
import di.AppComponentImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.closeSdkServer
import ru.elranor.android.sdk.navigator.startSdkOnTwoFuelStation
import ru.elranor.ui.FlowLayout
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.main.MainActivity
import tankerserver.TankerServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchOnRouteFromMapTest {

    private var server: TankerServer? = null

    @After
    fun tearDown() {
        TankerSdk.experiments.remove(Constants.Experiment.SearchRoute.rawValue)
        server?.let(::closeSdkServer)
    }

    @Test
    fun aDestinationPickedOnTheMapListsTheStationsOnTheRouteToIt() {
        val component = AppDependencies.appComponent() as AppComponentImpl
        settle { component.appInitializer.initializationState.value != null }
        val server = startSdkOnTwoFuelStation(7).also { server = it }
        server.putSearchOffer(JsonParser.parseString("""{"id": "dt", "title": "Diesel", "size": {"width": 1.0, "height": 1.0}}""").asJsonObject)
        server.putStation(JsonParser.parseString("""{"station": {"id": "st2", "name": "Station 2", "location": {"lat": 55.02, "lon": 37.001}}}""").asJsonObject)
        TankerSdk.experiments[Constants.Experiment.SearchRoute.rawValue] = "enabled"
        val main = pickerOnLongTap(component)

        // An offer picked there searches along the route from the user to the destination.
        val flow = picker(main)!!.requireView()
        val offers = flow.findViewById<FlowLayout>(R.id.flowLayout)
        settle { offers.childCount == 1 }
        offers.getChildAt(0).performClick()

        settle {
            val list = flow.findViewById<RecyclerView>(R.id.tankerRecyclerView)
            list != null && list.adapter?.itemCount == 1 &&
                laidOut(list).getChildAt(0)?.findViewById<TextView>(R.id.stationNameTv)?.text == "Station 2"
        }
        assertEquals("Diesel", flow.findViewById<TextView>(R.id.searchOfferTv).text.toString())
    }

    @Test
    fun anAddressFoundInTheSearchMovesThePickerToIt() {
        val component = AppDependencies.appComponent() as AppComponentImpl
        settle { component.appInitializer.initializationState.value != null }
        SearchFactory.getInstance().addPlace("Tverskaya 1", com.yandex.mapkit.geometry.Point(55.03, 37.01))
        val main = pickerOnLongTap(component)

        // A tap on the picker's address opens the address search, started with that address.
        picker(main)!!.requireView().findViewById<TextView>(R.id.addressTv).performClick()
        settle { search(main)?.view != null }
        val search = search(main)!!.requireView()
        assertEquals("55.020000, 37.000000", search.findViewById<EditText>(R.id.editText).text.toString())

        // The place found for the typed name, tapped, replaces the search by the picker at that place.
        search.findViewById<EditText>(R.id.editText).setText("tver")
        val suggestions = search.findViewById<RecyclerView>(R.id.addressSuggestsRv)
        settle { suggestions.adapter?.itemCount == 1 && laidOut(suggestions).getChildAt(0)?.findViewById<TextView>(R.id.titleTv)?.text?.toString() == "Tverskaya 1" }
        suggestions.getChildAt(0).performClick()
        settle { search(main) == null && picker(main)?.view?.findViewById<TextView>(R.id.addressTv)?.text?.toString() == "Tverskaya 1" }
    }

    /** The main screen with long-tap search on and the user at 55.0, 37.0, long-tapped at 55.02, 37.0: the map picker there, named by its address. */
    private fun pickerOnLongTap(component: AppComponentImpl): MainActivity {
        component.settingsManager.preferences.edit().putBoolean(component.settingsManager.longTapSearchKey(), true).apply()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.0; longitude = 37.0 })
        settle { AppCore.locationManager.currentLocation() != null }

        main.onMapLongTap(main.map.mapWindow.map, com.yandex.mapkit.geometry.Point(55.02, 37.0))
        settle { picker(main)?.view != null }
        settle { picker(main)!!.requireView().findViewById<TextView>(R.id.addressTv).text.isNotEmpty() }
        return main
    }

    private fun search(main: MainActivity) = main.supportFragmentManager.fragments.lastOrNull { it is AddressPickerFragment }

    private fun picker(main: MainActivity) = main.supportFragmentManager.fragments.lastOrNull { it is LocationPickerFragment }

    private fun laidOut(view: ViewGroup) = view.apply {
        rootView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rootView.layout(0, 0, 1080, 1920)
    }

    /** Runs the main looper, its clock moving on, until [condition] holds (ten seconds at most). */
    private fun settle(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }
}
