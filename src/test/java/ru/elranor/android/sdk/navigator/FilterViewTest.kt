package ru.elranor.android.sdk.navigator

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.tanker_view_filter.listFilter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.elranor.android.sdk.navigator.view.views.filter.FilterView
import ru.elranor.android.sdk.navigator.view.views.menu.ui.MenuWidgetView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.view.main.MainActivity
import java.time.Duration

/** The map's fuel filter list that the pull-up menu's filter tile opens: the server's fuel groups are listed, and a tap makes that fuel the filter. */
@RunWith(RobolectricTestRunner::class)
class FilterViewTest {

    private val signedIn = SignedInApp()

    @After
    fun tearDown() = signedIn.close()

    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private fun views(root: View) = root.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 2200)
        all()
    }

    /** Starts the map screen with one station's fuels and a menu of the filter tile, taps the tile; returns the screen and the list's diesel row. */
    private fun openTheFilterSheet(): Pair<ActivityController<MainActivity>, View> {
        signedIn.station.putStation(JsonParser.parseString(
            """{"station": {"id": "st1", "name": "Station 1"},
                "price": [{"fuel": {"id": "a95", "name": "95", "marka": "AI"}, "cost": 52.5}, {"fuel": {"id": "dt", "name": "Diesel", "marka": "DT"}, "cost": 60.0}]}"""
        ).asJsonObject)
        signedIn.station.putMenu(JsonParser.parseString(
            """{"groups": [{"title": "Fuel", "separator": false, "widgets": [
                 {"id": "filter", "type": "Filter", "size": {"width": "W300", "height": "H100"}, "title": "Filter"}]}], "height": 200}"""
        ).asJsonObject)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val root = screen.get().window.decorView
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { "GET /api/menu" in signedIn.station.requests }
        // The menu's one tile, titled with the fuel of the filter.
        fun tile() = views(root).filterIsInstance<MenuWidgetView>().firstOrNull()
        waitFor { tile() != null }
        // The list is built from the user's settings when it opens: tap once those that list this station's fuels have
        // loaded (they load beside the menu; settings answered before the station was put list none of them).
        waitFor { TankerSdk.sdkComponent.settingsService.getSettings()?.filters?.groups.orEmpty().any { g -> g.fuels.orEmpty().any { it.id == "dt" } } }
        tile()!!.performClick()

        fun list() = views(root).filterIsInstance<FilterView>().firstOrNull()?.listFilter?.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 2000)
        }
        fun diesel() = list()?.let { l -> (0 until l.childCount).map(l::getChildAt) }
            ?.firstOrNull { it.findViewById<TextView>(com.yandex.passport.R.id.title)?.text == "DT Diesel" }
        waitFor { diesel() != null }
        assertEquals(listOf("Fuel", ""), list()!!.let { l -> (0 until l.childCount).mapNotNull { (l.getChildAt(it) as? TextView)?.text?.toString() } })
        return screen to diesel()!!
    }

    @Test
    fun tappingAFuelMakesItTheMapFilter() {
        openTheFilterSheet().second.performClick()

        assertEquals("dt", TankerSdk.sdkComponent.settingsService.getFilter()!!.id)
    }

    @Test
    fun aFuelChosenInTheSheetIsSavedAtTheServerAndKeptByTheNextSettingsRefresh() {
        val (screen, diesel) = openTheFilterSheet()
        diesel.performClick()
        // The choice closes the sheet; once it has left the screen the fuel is at the server.
        waitFor { views(screen.get().window.decorView).none { it is FilterView } && "POST /api/user/settings/fuel" in signedIn.station.requests }

        // The recreated screen's side menu refreshes the settings: the server's answer now carries the chosen fuel.
        screen.recreate()
        waitFor { TankerSdk.sdkComponent.settingsService.getSettings()?.filters?.selectFuel?.id == "dt" }
        assertEquals("dt", TankerSdk.sdkComponent.settingsService.getFilter()!!.id)
    }
}
