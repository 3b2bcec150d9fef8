/*
 * Builds ZeroScreenSettingsBrick for a given MessengerEnvironment, over a SharedPreferences file
 * of its own, and checks the discovery and user-suggest switches. In PRODUCTION both start on; a
 * tap stores false under "enable_discovery", and a new brick over the same preferences shows it.
 * In PRODUCTION_TEAM both switches are GONE, and a tap stores nothing.
 */
package com.yandex.messaging.ui.settings

import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.yandex.messaging.MessengerEnvironment
import com.yandex.messaging.activity.component
import com.yandex.messaging.activity.signIn
import com.yandex.messaging.activity.startMessengerActivity
import com.yandex.messaging.internal.auth.AuthorizationObservable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** The settings' zero-screen switches: shown in the public messenger, each keeping the user's choice. */
@RunWith(RobolectricTestRunner::class)
class ZeroScreenSettingsBrickTest {

    init { signIn(1) }

    private val activity = startMessengerActivity()

    /**
     * Both bricks in a test share this file, so a choice saved by the first is read by the second.
     */
    private val preferences = activity.getSharedPreferences("zero_screen_test", Context.MODE_PRIVATE)

    private fun brick(environment: MessengerEnvironment) =
        ZeroScreenSettingsBrick(activity, environment, AuthorizationObservable(activity.component().profileComponent), preferences)

    private fun ZeroScreenSettingsBrick.switch(id: Int) = getView().findViewById<SwitchCompat>(id)

    @Test
    fun switchesStartOnAndKeepTheUsersChoice() {
        val brick = brick(MessengerEnvironment.PRODUCTION)
        assertTrue(brick.switch(R.id.profile_discovery_switch).isChecked)
        assertTrue(brick.switch(R.id.profile_user_suggest_switch).isChecked)

        brick.switch(R.id.profile_discovery_switch).performClick()
        // The default passed is true, so reading false proves the tap wrote the value.
        assertFalse(preferences.getBoolean("enable_discovery", true))
        val again = brick(MessengerEnvironment.PRODUCTION)
        assertFalse(again.switch(R.id.profile_discovery_switch).isChecked)
        // The other switch keeps its default, so a tap changes only its own setting.
        assertTrue(again.switch(R.id.profile_user_suggest_switch).isChecked)
    }

    @Test
    fun theTeamMessengerHidesBothSwitches() {
        val brick = brick(MessengerEnvironment.PRODUCTION_TEAM)
        assertEquals(View.GONE, brick.switch(R.id.profile_discovery_switch).visibility)
        assertEquals(View.GONE, brick.switch(R.id.profile_user_suggest_switch).visibility)
        // performClick runs the listener even on a GONE view. The assertion checks that the hidden
        // switch still saves nothing.
        brick.switch(R.id.profile_discovery_switch).performClick()
        assertFalse(preferences.contains("enable_discovery"))
    }
}
