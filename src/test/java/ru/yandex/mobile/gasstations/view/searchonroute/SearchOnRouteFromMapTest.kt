package ru.yandex.mobile.gasstations.view.searchonroute

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.mapkit.search.SearchFactory
import dependencies.AppDependencies
import di.AppComponentImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.mapScreenWithUserAt
import ru.yandex.mobile.gasstations.view.main.MainActivity
import java.time.Duration

/** A long tap on the map (with the developer setting on) opens the search on route's map picker there (its offers: SearchOnRouteTest). */
@RunWith(RobolectricTestRunner::class)
class SearchOnRouteFromMapTest {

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
        val main = mapScreenWithUserAt(55.0, 37.0)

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
