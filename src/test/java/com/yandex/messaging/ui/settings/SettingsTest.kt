/*
 * Opens the user's settings from their own row in a chat's participants list. It then switches
 * notifications off and on, checking the profile's preference store and whether a push posts a
 * notification, and finally opens the blocked-users list. Property initializers and init blocks
 * run in declaration order, so the server is seeded and user 1 signed in before the activity
 * starts. Notifications are looked up on the shadow NotificationManager by tag (the chat id) and
 * id 1.
 */
package com.yandex.messaging.ui.settings

import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import args.ParticipantsArguments
import com.google.firebase.messaging.RemoteMessage
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.activity.awaitTrue
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.startMessengerActivity
import com.yandex.messaging.activity.textViews
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import com.yandex.messaging.sdk.SdkComponentHolder
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/** The user's settings, opened from their own row among a chat's participants: their name, notifications, privacy. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Adds user 71 and two chats with a message from 71 each, so both chats exist before any push
     * names them.
     */
    init {
        MessengerTestServer.server.apply {
            addUser("71", "Tyre fitter")
            addGroupChat("settings-tyres", "Tyres", "1", "71")
            addGroupChat("settings-quiet", "Quiet", "1", "71")
            postMessage("settings-tyres", "71", "Tyres fitted")
            postMessage("settings-quiet", "71", "Nothing to tell")
        }
        signIn(1)
    }

    private val activity = startMessengerActivity()

    /**
     * Takes the first shown TextView whose text is exactly this string. It throws if there is
     * none.
     */
    private fun shown(text: String): TextView = activity.findViewById<View>(R.id.fragment_container).textViews().first { it.isShown && it.text == text }

    /**
     * The push carries only a chat_id entry, which picks the chat to notify about.
     */
    private fun push(chatId: String) =
        MessengerSdk(activity).onPushReceived(RemoteMessage.Builder("host").addData("chat_id", chatId).build())

    /** The SDK posts with the context of the application that it was built for. */
    private fun notificationManager() = shadowOf(
        SdkComponentHolder.get(activity).configuration().applicationContext.getSystemService(NotificationManager::class.java)
    )

    @Test
    fun ownRowOpensSettingsWhereNotificationsTurnOffAndBlockedUsersOpen() {
        val component = activity.component()
        component.router.openParticipants(ParticipantsArguments(ChatRequests.existing("settings-tyres"), false))
        // The user's own row shows "Driver" or, apparently before the name is known, the id "1".
        // Whichever text the list holds first is used.
        val own = activity.awaitTexts { "Driver" in it || "1" in it }.first { it == "Driver" || it == "1" }
        var row: View = shown(own)
        // Climbs from the text view to the nearest ancestor with a click listener, because the
        // text itself is not what opens the settings.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()

        activity.awaitTexts { "Driver" in it && "Settings" in it && "Who can write to me" in it }
        // Off, a chat's news is not notified; on again (the profile, and its preferences, is every test class's), it is.
        val notifications = shown("Notifications") as SwitchCompat
        // The stored preference changes at once, so it is asserted right after the click.
        notifications.performClick()
        assertFalse(component.profileComponent.preferenceStore.notificationsEnabled)
        push("settings-quiet")
        // The push is handled on the messenger's own thread: give it a while.
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertNull(notificationManager().getNotification("settings-quiet", 1))
        notifications.performClick()
        assertTrue(component.profileComponent.preferenceStore.notificationsEnabled)
        push("settings-tyres")
        // The positive case can be awaited, because the notification appears once the push is
        // handled.
        awaitTrue { notificationManager().getNotification("settings-tyres", 1) != null }

        shown("Blocked users").performClick()
        // No user was blocked here, so the list shows its empty text.
        activity.awaitTexts { "No blocked users" in it }
    }
}
