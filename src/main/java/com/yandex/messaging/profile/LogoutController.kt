package com.yandex.messaging.profile

import android.app.Activity

/** Signs the messenger out: the profile drops the signed-in user, and the messenger's screens close. */
class LogoutController(private val profile: Profile, private val activity: Activity) {
    fun logout() {
        profile.accountManager().onAccountChanged(null)
        activity.finish()
    }
}
