/*
 * Builds the about screen's brick straight from the messenger activity's component and checks its
 * rows: the license link and the device ids that show on the fifth tap. The component is handed
 * over in an already completed deferred, and the rows are the direct TextView children of the
 * brick's view, read by index or by exact text.
 */
package com.yandex.messaging.ui.about

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.startMessengerActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutAppFragmentTest {

    private val activity = startMessengerActivity()

    /** The about screen as the messenger activity's component builds it. */
    private val screen = runBlocking {
        // The deferred is already complete, so anything that awaits it resumes at once;
        // runBlocking gives the block a coroutine to run in.
        AboutAppFragment(activity, CompletableDeferred(activity.component())).createBrick().getView() as ViewGroup
    }

    /**
     * The cast throws ClassCastException when the child at that index is not a TextView.
     */
    private fun row(index: Int) = screen.getChildAt(index) as TextView

    /**
     * single throws unless exactly one row has this text.
     */
    private fun row(text: String) = (0 until screen.childCount).map(::row).single { it.text == text }

    @Test
    fun licenseLinkOpensItsPage() {
        row("License agreement").performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The page is on the host that the test setup uses.
        assertEquals("https://localhost/messenger/legal/license_agreement", opened.dataString)
    }

    @Test
    fun everyFifthTapRevealsTheDeviceIds() {
        val trigger = row(0)
        val uuid = row(2)
        // Four taps on row 0 are not enough: the UUID row stays GONE.
        repeat(4) { trigger.performClick() }
        assertEquals(View.GONE, uuid.visibility)
        trigger.performClick()
        // The fifth tap shows both row 2, the UUID, and row 3.
        assertEquals(View.VISIBLE, uuid.visibility)
        assertEquals(View.VISIBLE, row(3).visibility)
        assertEquals(true, uuid.text.startsWith("UUID: "))
    }
}
