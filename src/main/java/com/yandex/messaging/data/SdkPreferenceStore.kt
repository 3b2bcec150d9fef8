package com.yandex.messaging.data

import android.content.SharedPreferences

/** The messenger SDK's own preferences ("messenger"). */
class SdkPreferenceStore(val preferences: SharedPreferences) {
    /** Whether the user is told of new messages by notifications: yes until the settings turn it off. */
    var notificationsEnabled: Boolean
        get() = preferences.getBoolean(NOTIFICATIONS_ENABLED, true)
        set(value) = preferences.edit().putBoolean(NOTIFICATIONS_ENABLED, value).apply()

    private companion object {
        const val NOTIFICATIONS_ENABLED = "notifications_enabled"
    }
}
