package com.yandex.messaging.ui.settings

import account.Uid
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import args.ParticipantsArguments
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.activity.awaitTexts
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.startMessengerActivity
import com.yandex.messaging.activity.textViews
import com.yandex.messaging.auth.AuthEnvironment
import com.yandex.messaging.sdk.MessengerSdk
import com.yandex.messaging.sdk.MessengerTestServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.yandex.mobile.gasstations.R

/** The user's settings, opened from their own row among a chat's participants: their name, notifications, privacy. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    init {
        MessengerTestServer.server.apply {
            addUser("71", "Tyre fitter")
            addGroupChat("settings-tyres", "Tyres", "1", "71")
        }
        MessengerSdk(RuntimeEnvironment.getApplication()).onAccountChanged(Uid(AuthEnvironment.Production, 1))
    }

    private val activity = startMessengerActivity()

    private fun shown(text: String): TextView = activity.findViewById<View>(R.id.fragment_container).textViews().first { it.isShown && it.text == text }

    @Test
    fun ownRowOpensSettingsWhereNotificationsAreTurnedOffAndBlockedUsersOpen() {
        val component = activity.component()
        component.router.openParticipants(ParticipantsArguments(ChatRequests.existing("settings-tyres"), false))
        val own = activity.awaitTexts { "Driver" in it || "1" in it }.first { it == "Driver" || it == "1" }
        var row: View = shown(own)
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()

        activity.awaitTexts { "Driver" in it && "Settings" in it && "Who can write to me" in it }
        val notifications = shown("Notifications") as SwitchCompat
        notifications.performClick()
        assertFalse(component.profileComponent.preferenceStore.notificationsEnabled)
        // On again: the profile (and its preferences) is every test class's.
        notifications.performClick()
        assertTrue(component.profileComponent.preferenceStore.notificationsEnabled)

        shown("Blocked users").performClick()
        activity.awaitTexts { "No blocked users" in it }
    }
}
