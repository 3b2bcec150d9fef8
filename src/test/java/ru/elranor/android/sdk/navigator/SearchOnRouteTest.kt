package ru.elranor.android.sdk.navigator

import android.app.Activity
import android.app.Application
import android.view.View
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
import ru.elranor.android.sdk.navigator.models.response.SearchOfferSize
import route.RouteInfo
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem
import ru.elranor.android.sdk.navigator.view.views.searchonroute.SearchOnRouteFlow
import ru.elranor.android.sdk.navigator.view.views.searchonroute.SearchOnRouteStretchView
import ru.elranor.android.sdk.navigator.view.views.searchonroute.fueloffer.FuelOffersView
import ru.elranor.ui.FlowLayout
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer

/** The search on route: the fuel offers that the server gives are shown as tiles, and a tap hands the offer on. */
@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start, which would hand the SDK the app's own account and settings.
@Config(application = Application::class)
class SearchOnRouteTest {

    private lateinit var server: TankerServer

    @Before
    fun setUp() {
        server = startSdkOnTwoFuelStation(7L)
    }

    @After
    fun tearDown() {
        TankerSdk.experiments.remove(Constants.Experiment.SearchRoute.rawValue)
        server.close()
    }

    @Test
    fun anOfferPickedFromTheServersOffersIsSearchedAlongTheRoute() {
        server.putSearchOffer(JsonParser.parseString(
            """{"id": "a95", "title": "AI-95", "subtitle": "on the way", "size": {"width": 1.5, "height": 0.75}}"""
        ).asJsonObject)
        server.putSearchOffer(JsonParser.parseString(
            """{"id": "dt", "title": "Diesel", "size": {"width": 1.0, "height": 1.0}}"""
        ).asJsonObject)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val flow = SearchOnRouteFlow(activity, null)
        var found: List<SearchRouteItem>? = null
        flow.onSearchOnRouteResult = { found = it }
        flow.onFuelOfferClick = { offer ->
            flow.showState(SearchOnRouteFlow.FlowState.SearchResults(offer, RouteInfo("r1", "Home", listOf(Point(55.0, 37.0), Point(55.1, 37.0)), 11000.0, null)))
        }
        activity.setContentView(flow)
        flow.showFuelOffers()

        val offers = flow.findViewById<FlowLayout>(R.id.flowLayout)
        waitFor { offers.childCount == 2 && flow.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        val titles = (0 until offers.childCount).map { (offers.getChildAt(it) as SearchOnRouteStretchView).title }
        assertEquals(listOf("AI-95", "Diesel"), titles)

        offers.getChildAt(1).performClick()
        waitFor { found != null }
        assertEquals("Diesel", flow.findViewById<TextView>(R.id.searchOfferTv).text.toString())
        assertEquals(emptyList<SearchRouteItem>(), found)
    }

    @Test
    fun aStationOnTheRightOfTheRouteIsListedAndOncePickedOffersTheRoad() {
        TankerSdk.experiments[Constants.Experiment.SearchRoute.rawValue] = "enabled"
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "st2", "name": "Station 2", "location": {"lat": 55.01, "lon": 37.001}}}"""
        ).asJsonObject)
        TankerSdk.sdkComponent.stations.update(listOf(StationPoint().apply { id = "st2"; location = Point(55.01, 37.001) }))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val flow = SearchOnRouteFlow(activity, null)
        var picked: SearchRouteItem? = null
        flow.onStationOnRouteClick = { picked = it }
        activity.setContentView(flow)
        val route = RouteInfo("r2", "Work", listOf(Point(55.0, 37.0), Point(55.01, 37.0), Point(55.02, 37.0)), 2200.0, null)
        flow.showState(SearchOnRouteFlow.FlowState.SearchResults(SearchOffer("dt", "Diesel", null, null, SearchOfferSize(1.0, 1.0)), route))

        val list = flow.findViewById<RecyclerView>(R.id.tankerRecyclerView)
        fun row(): View? {
            flow.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            flow.layout(0, 0, 1080, 1920)
            return list.getChildAt(0)
        }
        waitFor { list.adapter!!.itemCount == 1 && row()?.findViewById<TextView>(R.id.stationNameTv)?.text == "Station 2" }
        assertEquals(View.GONE, row()!!.findViewById<View>(R.id.routeBtn).visibility)

        row()!!.performClick()
        assertEquals("st2", picked!!.id)
        waitFor { row()!!.findViewById<View>(R.id.routeBtn).visibility == View.VISIBLE }
    }

    @Test
    fun noOffersShowTheError() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = FuelOffersView(activity) {}
        activity.setContentView(view)

        waitFor { view.findViewById<View>(R.id.errorView).visibility == View.VISIBLE }
        assertEquals(0, view.findViewById<FlowLayout>(R.id.flowLayout).childCount)
    }
}
