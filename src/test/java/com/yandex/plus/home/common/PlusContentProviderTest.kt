/*
 * Checks that ActivityRequiredActionLauncherImpl hands its action the activity set up most
 * recently, after PlusContentProvider has been created before any activity.
 */
package com.yandex.plus.home.common

import android.app.Activity
import android.os.Looper
import com.yandex.plus.home.common.utils.ActivityRequiredActionLauncherImpl
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlusContentProviderTest {

    @Test
    fun actionsRunOnTheActivityOpenedLast() {
        // Robolectric creates manifest providers only when asked, as the system does at start.
        Robolectric.setupContentProvider(PlusContentProvider::class.java)
        // An earlier activity is set up first, so the check can tell the latest one apart from
        // another.
        Robolectric.buildActivity(Activity::class.java).setup()
        val last = Robolectric.buildActivity(Activity::class.java).setup().get()

        var received: Activity? = null
        ActivityRequiredActionLauncherImpl(Dispatchers.Main).launch { received = it }
        // Idling the main looper runs the work queued on Dispatchers.Main, so received is set
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(last, received)
    }
}
