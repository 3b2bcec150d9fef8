/*
 * Robolectric test that adds the deferred-tips sheet to a minimal host activity, checks that its
 * title and subtitle come from the DeferredTips model, then taps its tip button and checks what
 * follows. Analytics events are captured as strings through a replaced global reporter. The
 * router's navigator is replaced by one that only records commands, so navigation is inspected
 * rather than carried out.
 */
package ru.yandex.mobile.gasstations.view.main.tips

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.terrakok.cicerone.Back
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Navigator
import container.IMainContainerHolder
import destinations.TipsBottomScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.models.response.DeferredTips
import ru.elranor.android.sdk.navigator.view.navigation.OrderHistoryDetailsScreen
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.main.MainRouter
import ru.yandex.mobile.gasstations.view.map.MapWrapper

@RunWith(RobolectricTestRunner::class)
class DeferredTipsPushFragmentTest {

    /** The main screen as the tips sheet sees it: a map and the router that the sheet closes itself with. */
    class Host : AppCompatActivity(), IMainContainerHolder {
        /**
         * Lazy, so the map wrapper is built on first read, after the activity instance exists to
         * serve as its context.
         */
        override val map by lazy { MapWrapper(this, null) }
        override val mainRouter = MainRouter()
    }

    @Test
    fun leavingATipClosesTheSheetAndOpensTheOrder() {
        val events = mutableListOf<String>()
        // The reporter is swapped before the fragment exists, so every event the sheet reports
        // lands in the list.
        Analytics.reporter = Analytics.Reporter { event, _ -> events += event.toString() }
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val recorded = mutableListOf<Command>()
        // Set before the click, so the Back and Forward the sheet issues are kept in the order
        // applyCommands receives them.
        host.mainRouter.setNavigator(object : Navigator {
            override fun applyCommands(commands: Array<out Command>) {
                recorded += commands
            }
        })

        val fragment = TipsBottomScreen(DeferredTips("order-1", "Thank the refueller", "Leave a tip"))
            .createFragment(host.supportFragmentManager.fragmentFactory)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Lets work posted during the commit run before the views are read.
        ShadowLooper.idleMainLooper()
        val view = fragment.requireView()
        assertEquals("Thank the refueller", view.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals("Leave a tip", view.findViewById<TextView>(R.id.subtitleTv).text.toString())

        view.findViewById<TextView>(R.id.leaveTipsBtn).performClick()
        ShadowLooper.idleMainLooper()

        // Exactly one event is expected; a second report would fail the equality.
        assertEquals(listOf("ShowOrder"), events)
        // The sheet closes first (Back) and only then opens the order (Forward), as commands 0 and
        // 1.
        assertTrue(recorded[0] is Back)
        assertTrue(((recorded[1] as Forward).screen) is OrderHistoryDetailsScreen)
    }
}
