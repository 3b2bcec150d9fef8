/*
 * Checks that MessengerNotificationActivity, created with an intent aimed at a service component,
 * passes that intent on as a started service and finishes during create alone. Robolectric records
 * started services on the application's shadow, so the action and component are read back from
 * there.
 */
package com.yandex.messaging.activity

import android.content.ComponentName
import android.content.Intent
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessengerNotificationActivityTest {

    @Test
    fun notificationTapHandsItsIntentToTheServiceAndCloses() {
        // Evaluated only for its side effect of setting up the test server before the activity is
        // created.
        MessengerTestServer.server
        val context = RuntimeEnvironment.getApplication()
        val serviceIntent = Intent("messenger.reply").setComponent(ComponentName(context, "messenger.ReplyService"))
        // Only create() runs, so both the forwarding and the finish must happen by then.
        val activity = Robolectric.buildActivity(MessengerNotificationActivity::class.java, serviceIntent).create().get()
        val started = shadowOf(context).nextStartedService
        assertEquals("messenger.reply", started.action)
        assertEquals(serviceIntent.component, started.component)
        assertTrue(activity.isFinishing)
    }
}
