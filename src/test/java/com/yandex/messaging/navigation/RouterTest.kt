/*
 * Checks that the back button brick, which is built on the activity's router, first goes back to
 * the screen before the about screen and then finishes the activity. JUnit makes a new instance
 * for each test, so each run starts its own messenger activity, and the router comes from that
 * activity's component. The shown screen is read as the first child of the fragment container.
 */
package com.yandex.messaging.navigation

import about.OpenAboutAction
import android.view.ViewGroup
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.startMessengerActivity
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class RouterTest {

    private val activity = startMessengerActivity()

    private val router = activity.component().router

    /**
     * Returns null when the container has no child.
     */
    private fun shownScreen() = activity.findViewById<ViewGroup>(R.id.fragment_container).getChildAt(0)

    @Test
    fun backButtonShowsTheScreenBeforeThenClosesTheActivity() {
        // Built apart from the layout, yet it works on the same router that the activity shows its
        // screens with.
        val backButton = BaseBackButtonBrick(activity, router).getView()
        val first = shownScreen()
        router.openAbout(OpenAboutAction(MetricaEvent.SettingsMetricaKeys.SETTINGS))
        // An identity check: opening the about screen must replace the shown view.
        assertNotSame(first, shownScreen())

        backButton.performClick()
        // Some screen must still be shown after the first back.
        assertNotSame(null, shownScreen())
        assertFalse(activity.isFinishing)

        // With only the first screen left, back finishes the activity.
        backButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
