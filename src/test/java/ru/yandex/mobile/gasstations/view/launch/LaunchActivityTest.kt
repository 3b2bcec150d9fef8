/*
 * Robolectric tests for the app's start. The launcher activity named in the manifest must pass its
 * deep link on to MainActivity and finish. The main screen's bottom row must end hidden after a
 * quick hide, show, hide. A banner bubble must grow when it is given longer text. Each test builds
 * its activity with setup() and then drains the main looper, either fully or by advancing its
 * clock, before it reads results.
 */
package ru.yandex.mobile.gasstations.view.launch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.main.BottomView
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.yandex.mobile.gasstations.view.main.banner.BannerTextBubbleView
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    @Test
    fun theLauncherOpensTheMapScreenWithTheLinkItWasStartedWith() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Resolves the launcher activity through the package manager, not by class, so the test
        // follows whichever activity the manifest marks MAIN/LAUNCHER. single() fails if there are
        // none or several.
        val name = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo.name
        // Class.forName returns an unchecked Class, and buildActivity needs a Class of Activity.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<out Activity>
        val link = Uri.parse("yandexgasstations://wallet")

        // Copies the launcher intent with the resolved class and the link as its data, which is
        // how a launcher start that carries a link arrives.
        val launch = Robolectric.buildActivity(type, Intent(launcher).setClassName(app, name).setData(link)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The first intent the launcher starts must target MainActivity and carry the same Uri.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(link, next.data)
        assertTrue(launch.isFinishing)
        // The forwarded intent itself starts the main screen, so the map and bottom views are
        // checked as that intent builds them.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(main.findViewById<MapWrapper>(R.id.mapView))
        assertNotNull(main.findViewById<BottomView>(R.id.bottom_view))
    }

    @Test
    fun theMapScreensBottomRowHiddenAgainBeforeItsFadeInStartsStaysHidden() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val bottom = main.findViewById<BottomView>(R.id.bottom_view)
        // Hide, show and hide run in one go: the fade-in started by show must not bring the row
        // back after the second hide.
        bottom.hide()
        bottom.show()
        bottom.hide()
        // One second of virtual time lets any scheduled animation finish. The alpha must then be
        // exactly 0, since the tolerance is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0f, bottom.alpha, 0f)
    }

    @Test
    fun aShownBannerBubbleTakesTheNewTextItIsGiven() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The text is set before the bubble is attached, so its first measurement is for one line.
        val bubble = BannerTextBubbleView(activity).apply { text = "Fuel" }
        // A fixed 600 px width with wrap-content height means that extra lines can only show up as
        // more height.
        activity.setContentView(FrameLayout(activity).apply { addView(bubble, ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT)) })
        // 100 ms of looper time lets the layout pass run before the height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val oneLine = bubble.height
        bubble.text = "Fuel\nfor\nless"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The failure message shows both heights, such as "40 > 40".
        assertTrue("${bubble.height} > $oneLine", bubble.height > oneLine)
    }
}
