/*
 * Shows the zero-screen options in settings as two switches, each stored under its own key in the
 * given shared preferences. A switch is shown only if its condition holds when the brick is built.
 * Discovery needs the environment to accept ZeroScreenEnabledHandler, and user suggestions also
 * need an authorized user; a switch whose condition fails is hidden.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.edit
import com.yandex.bricks.Brick
import com.yandex.messaging.MessengerEnvironment
import com.yandex.messaging.ZeroScreenEnabledHandler
import com.yandex.messaging.internal.auth.AuthorizationObservable
import ru.yandex.mobile.gasstations.R

class ZeroScreenSettingsBrick(
    activity: Activity,
    private val environment: MessengerEnvironment,
    private val authorizationObservable: AuthorizationObservable,
    private val viewPreferences: SharedPreferences
) : Brick() {

    private val view = inflate<View>(activity, R.layout.msg_b_profile_zero_screen)

    override fun getView() = view

    init {
        view.run {
            val discoverySwitch = findViewById<SwitchCompat>(R.id.profile_discovery_switch)
            val userSuggestSwitch = findViewById<SwitchCompat>(R.id.profile_user_suggest_switch)
            bindSwitch(discoverySwitch, { environment.handle(ZeroScreenEnabledHandler()) }, "enable_discovery")
            bindSwitch(userSuggestSwitch, { environment.handle(ZeroScreenEnabledHandler()) && authorizationObservable.isAuthorized() }, "enable_users_suggest")
        }
    }

    /**
     * Reads isEnabled once, so a later change in authorization does not show or hide the switch
     * again. A key that was never written reads as true, so both switches start checked. Each
     * toggle saves the new value asynchronously through apply.
     */
    private fun bindSwitch(switch: SwitchCompat, isEnabled: () -> Boolean, key: String) {
        if (isEnabled()) {
            switch.isChecked = viewPreferences.getBoolean(key, true)
            switch.setOnCheckedChangeListener { _, isChecked ->
                viewPreferences.edit(commit = false) { putBoolean(key, isChecked) }
            }
        } else {
            switch.setVisibility(View.GONE)
        }
    }
}
