/*
 * Drives the map screen to a search on route by address and checks its offer tiles, its station
 * list and its error state. Each test puts offers, stations or a menu on the station server, then
 * calls searchTo, which walks from the map's search tile through the address picker to the
 * location picker's search flow view. Waits go through settle, which moves the main looper's clock
 * 100 ms per step. Lists are laid out by hand at 1080 by 1920 so that their rows exist.
 */
package ru.elranor.android.sdk.navigator

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.yandex.mapkit.search.SearchFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.views.menu.ui.MenuWidgetView
import ru.elranor.android.sdk.navigator.view.views.searchonroute.SearchOnRouteStretchView
import ru.elranor.ui.FlowLayout
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.mapScreenWithUserAt
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.yandex.mobile.gasstations.view.searchonroute.AddressPickerFragment
import ru.yandex.mobile.gasstations.view.searchonroute.LocationPickerFragment
import java.time.Duration

/**
 * The search on route that the map's search tile opens (the app turns its experiment on): the address searched for is
 * the destination, the server's fuel offers show as tiles, and the one picked lists the stations on the right of the route.
 */
@RunWith(RobolectricTestRunner::class)
class SearchOnRouteTest {

    /**
     * Each test starts its own signed-in app with its station server; tearDown closes it.
     */
    private val signedIn = SignedInApp()
    private val server = signedIn.station

    @After
    fun tearDown() = signedIn.close()

    @Test
    fun anOfferPickedListsTheStationOnTheRightOfTheRouteWhichOncePickedOffersTheRoad() {
        // The offers are put in this order; the title check below expects the tiles to keep it.
        server.putSearchOffer(JsonParser.parseString(
            """{"id": "a95", "title": "AI-95", "subtitle": "on the way", "size": {"width": 1.5, "height": 0.75}}"""
        ).asJsonObject)
        server.putSearchOffer(JsonParser.parseString("""{"id": "dt", "title": "Diesel", "size": {"width": 1.0, "height": 1.0}}""").asJsonObject)
        // Station 2 is at longitude 37.001, just east of the line from the user at 55.0, 37.0 to
        // the destination at 55.021, 37.0; heading north, east is the right-hand side.
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "location": {"lat": 55.02, "lon": 37.001}}}"""
        ).asJsonObject)
        val flow = searchTo("Lenina 3")

        val offers = flow.findViewById<FlowLayout>(R.id.flowLayout)
        // The wait needs both the two tiles and the visible content view before the tiles are
        // read.
        settle { offers.childCount == 2 && flow.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        assertEquals(listOf("AI-95", "Diesel"), (0 until offers.childCount).map { (offers.getChildAt(it) as SearchOnRouteStretchView).title })
        // Picking the second tile, not the first, shows that the header below follows the pick.
        offers.getChildAt(1).performClick()

        fun list(): RecyclerView? = flow.findViewById(R.id.tankerRecyclerView)
        // Lays the list out again on each call, so its first row exists once the adapter has data.
        fun row(): View? = list()?.let { laidOut(it).getChildAt(0) }
        settle { list()?.adapter?.itemCount == 1 && row()?.findViewById<TextView>(R.id.stationNameTv)?.text == "Station 2" }
        assertEquals("Diesel", flow.findViewById<TextView>(R.id.searchOfferTv).text.toString())
        // The route button stays hidden until its row is picked.
        assertEquals(View.GONE, row()!!.findViewById<View>(R.id.routeBtn).visibility)

        row()!!.performClick()
        // Tapping the row is what shows its route button.
        settle { row()!!.findViewById<View>(R.id.routeBtn).visibility == View.VISIBLE }
    }

    @Test
    fun theAddressTappedInTheResultsGoesBackToThePicker() {
        // Only one offer is put, so its tile is child 0.
        server.putSearchOffer(JsonParser.parseString("""{"id": "dt", "title": "Diesel", "size": {"width": 1.0, "height": 1.0}}""").asJsonObject)
        val flow = searchTo("Lenina 3")
        val offers = flow.findViewById<FlowLayout>(R.id.flowLayout)
        settle { offers.childCount == 1 }
        offers.getChildAt(0).performClick()
        // The address line appears only after an offer has been picked.
        settle { flow.findViewById<View>(R.id.searchAddressTv) != null }

        flow.findViewById<View>(R.id.searchAddressTv).performClick()
        // Tapping the address leaves the results: the address line is gone, and the picker's
        // addressContainer, looked up from the root view since it lies outside the flow, is
        // visible again.
        settle { flow.findViewById<View>(R.id.searchAddressTv) == null && flow.rootView.findViewById<View>(R.id.addressContainer).visibility == View.VISIBLE }
    }

    @Test
    fun noOffersShowTheError() {
        // No offer is put on the server, so the search has none to show.
        val flow = searchTo("Lenina 3")

        settle { flow.findViewById<View>(R.id.errorView).visibility == View.VISIBLE }
        assertEquals(0, flow.findViewById<FlowLayout>(R.id.flowLayout).childCount)
    }

    /**
     * The map screen, the user at 55.0, 37.0: its pull-up menu's search tile opens the address search, where [address]
     * is typed and its suggestion tapped; answers the search on route of the map picker that this opens there.
     */
    private fun searchTo(address: String): View {
        // The menu has one group with one Search widget, so the first tile found is the search
        // tile.
        server.putMenu(JsonParser.parseString(
            """{"groups": [{"title": "Route", "separator": false, "widgets": [
                 {"id": "search", "type": "Search", "size": {"width": "W300", "height": "H100"}, "title": "On the way"}]}], "height": 200}"""
        ).asJsonObject)
        val main = mapScreenWithUserAt(55.0, 37.0)
        // Lays out the whole window and takes the first menu tile found depth first.
        fun tile() = laidOut(main.window.decorView as ViewGroup).tiles().firstOrNull()
        settle { tile() != null }
        tile()!!.performClick()

        settle { main.fragment<AddressPickerFragment>()?.view != null }
        val search = main.fragment<AddressPickerFragment>()!!.requireView()
        search.findViewById<EditText>(R.id.editText).setText(address)
        val suggestions = search.findViewById<RecyclerView>(R.id.addressSuggestsRv)
        // The typed address must give exactly one suggestion, the place added in the companion,
        // and its row must be laid out before it is tapped.
        settle { suggestions.adapter?.itemCount == 1 && laidOut(suggestions).getChildAt(0) != null }
        suggestions.getChildAt(0).performClick()
        // Tapping the suggestion closes the address picker and opens the location picker.
        settle { main.fragment<AddressPickerFragment>() == null && main.fragment<LocationPickerFragment>()?.view != null }
        return main.fragment<LocationPickerFragment>()!!.requireView().findViewById(R.id.searchFlowView)
    }

    /**
     * The companion's init runs when the class is first initialized, so the place is added before
     * any test runs.
     */
    private companion object {
        // The destination that the address search finds (the search stand-in's places are kept for the whole run).
        init { SearchFactory.getInstance().addPlace("Lenina 3", com.yandex.mapkit.geometry.Point(55.021, 37.0)) }
    }

    /**
     * The last match in the manager's fragment list is taken.
     */
    private inline fun <reified F> MainActivity.fragment(): F? = supportFragmentManager.fragments.lastOrNull { it is F } as F?

    private fun View.tiles(): List<MenuWidgetView> = when (this) {
        is MenuWidgetView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).tiles() }
        else -> emptyList()
    }

    /**
     * Measures and lays out the whole root view, not just view, at exactly 1080 by 1920, then
     * returns view so that calls can chain getChildAt.
     */
    private fun laidOut(view: ViewGroup) = view.apply {
        rootView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rootView.layout(0, 0, 1080, 1920)
    }

    /** Waits for [condition], the main looper's clock moving on (the pickers animate and wait). */
    private fun settle(condition: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }
}
