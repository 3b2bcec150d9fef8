/*
 * Robolectric tests that open the info screen from the side menu, find list rows by their title
 * text and check that a link starts the web screen. openInfo creates the SignedInApp in the app
 * field before it builds the activity, and tearDown closes it, so each test must call openInfo
 * exactly once. row lays out a RecyclerView by hand and polls until the titled row is bound.
 * assertOpensWebScreen clicks the row, drains the main looper and reads the next activity that was
 * started.
 */
package ru.yandex.mobile.gasstations.view.info

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.activities.ActionWebActivity
import ru.elranor.android.sdk.navigator.waitFor
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.openFromTheMenu
import ru.yandex.mobile.gasstations.view.info.about.AboutAppFragment

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {

    /**
     * Assigned only inside openInfo. tearDown reads it, so a test that never calls openInfo fails
     * in tearDown with an uninitialized-property error.
     */
    private lateinit var app: SignedInApp

    @After
    fun tearDown() = app.close()

    @Test
    fun theMenuOpensTheInfoListWhoseLinksOpenInTheWebScreen() {
        assertOpensWebScreen(row(openInfo().findViewById(R.id.recyclerView), R.string.gas_info_faq))
    }

    @Test
    fun aboutTheAppShowsTheVersionAndOpensTheDocuments() {
        val info = openInfo()
        row(info.findViewById(R.id.recyclerView), R.string.gas_about).performClick()
        // Runs the queued main-thread work so that the click's fragment transaction has committed
        // before the fragment manager is read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the click added no AboutAppFragment or added more than one.
        val about = info.supportFragmentManager.fragments.filterIsInstance<AboutAppFragment>().single().requireView()
        assertEquals("Version 3.42.1 (31054)", about.findViewById<TextView>(R.id.version).text.toString())

        assertOpensWebScreen(row(about.findViewById(R.id.recyclerView), R.string.gas_legal))
    }

    private fun assertOpensWebScreen(link: ListItemComponent) {
        link.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the next intent off the application shadow's queue of started activities, so each
        // call sees a later start.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ActionWebActivity::class.java.name, started.component?.className)
    }

    private fun openInfo(): InfoActivity {
        // Created before the activity is built, so the activity starts against this app's state.
        // The field keeps it for tearDown.
        app = SignedInApp()
        // setup() takes the activity through create, start and resume, so the returned screen is
        // visible. The intent is the one openFromTheMenu builds for the info menu item.
        return Robolectric.buildActivity(InfoActivity::class.java, openFromTheMenu(R.id.side_menu_info, InfoActivity::class.java)).setup().get()
    }

    /** The row titled [title]; with no profile from the station server the info list shows the app's own entries. */
    private fun row(list: RecyclerView, title: Int): ListItemComponent {
        val text = list.context.getString(title)
        // Each call measures and lays out the list again, so rows bound since the previous call
        // become children. mapNotNull drops any child that is not a ListItemComponent.
        val rows = {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 4000)
            (0 until list.childCount).mapNotNull { list.getChildAt(it) as? ListItemComponent }
        }
        // Polls for up to 10,000 ms until some row's titleTv text equals the resolved string.
        waitFor(10_000) { rows().any { it.findViewById<TextView>(R.id.titleTv).text.toString() == text } }
        // single() fails if two rows carry the same title.
        return rows().single { it.findViewById<TextView>(R.id.titleTv).text.toString() == text }
    }
}
