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
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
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
    fun tearDown() = server.close()

    @Test
    fun theServersFuelOffersAreShownAndATapPicksOne() {
        server.putSearchOffer(JsonParser.parseString(
            """{"id": "a95", "title": "AI-95", "subtitle": "on the way", "size": {"width": 1.5, "height": 0.75}}"""
        ).asJsonObject)
        server.putSearchOffer(JsonParser.parseString(
            """{"id": "dt", "title": "Diesel", "size": {"width": 1.0, "height": 1.0}}"""
        ).asJsonObject)
        var picked: SearchOffer? = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = FuelOffersView(activity) { picked = it }
        activity.setContentView(view)

        val offers = view.findViewById<FlowLayout>(R.id.flowLayout)
        waitFor { offers.childCount == 2 && view.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        val titles = (0 until offers.childCount).map { (offers.getChildAt(it) as SearchOnRouteStretchView).title }
        assertEquals(listOf("AI-95", "Diesel"), titles)

        offers.getChildAt(1).performClick()
        assertEquals("dt", picked!!.id)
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
