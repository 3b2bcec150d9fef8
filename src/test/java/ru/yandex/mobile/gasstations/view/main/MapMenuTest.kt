/*
 * Drives MainActivity against a local station server and feeds it a menu with one Landing tile.
 * The test checks that the tile shows and that tapping it opens the SDK's bottom web dialog. The
 * server starts when the test class is instantiated and is closed after each test. The test first
 * waits for the server to log the menu request, then repeatedly lays out the whole window and
 * searches its view tree for the tile by its title.
 */
package ru.yandex.mobile.gasstations.view.main

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.closeSdkServer
import ru.elranor.android.sdk.navigator.startSdkOnTwoFuelStation
import ru.elranor.android.sdk.navigator.view.views.menu.ui.MenuWidgetView
import ru.elranor.android.sdk.navigator.view.views.web.TankerBottomWebDialogFragment
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.R
import java.time.Duration

/** The map screen's pull-up menu: the tiles that the station server gives for the map's area; a landing tile opens its page. */
@RunWith(RobolectricTestRunner::class)
class MapMenuTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private val server = startSdkOnTwoFuelStation(12L)

    @After
    fun tearDown() = closeSdkServer(server)

    /**
     * Walks the view tree depth first. A MenuWidgetView is returned whole, and its own children
     * are not searched.
     */
    private fun View.tiles(): List<MenuWidgetView> = when (this) {
        is MenuWidgetView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).tiles() }
        else -> emptyList()
    }

    @Test
    fun theServersTilesShowInTheMenuAndALandingTileOpensItsPage() {
        // Put on the server before the activity is built, so the screen's menu request is answered
        // with this one group holding one tile.
        server.putMenu(JsonParser.parseString(
            """{"groups": [{"title": "Offers", "separator": false, "widgets": [
                 {"id": "promo", "type": "Landing", "size": {"width": "W300", "height": "H100"}, "uri": "https://fuel.example/promo", "title": "Promo"}]}],
               "height": 200}"""
        ).asJsonObject)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Two seconds of looper time let delayed start-up work run before polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { "GET /api/menu" in server.requests }
        fun promo() = main.window.decorView.let { root ->
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 2200)
            root.tiles().firstOrNull { it.findViewById<TextView>(R.id.tankerTitleTv).text.toString() == "Promo" }
        }
        waitFor { promo() != null }

        promo()!!.performClick()
        // The dialog is checked by polling rather than asserted at once after the click.
        waitFor { main.supportFragmentManager.fragments.any { it is TankerBottomWebDialogFragment } }
    }
}
