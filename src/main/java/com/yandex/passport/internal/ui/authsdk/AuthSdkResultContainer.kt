package com.yandex.passport.internal.ui.authsdk

import android.app.Activity
import android.content.Intent

/** The answer for the calling app: the client token granted to it. */
internal open class AuthSdkResultContainer(private val token: String?, private val tokenType: String?, private val expiresIn: Long) {

    /** Ends [activity] with this answer. */
    fun deliver(activity: Activity) {
        if (token == null) {
            activity.setResult(Activity.RESULT_CANCELED)
        } else {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("passport-result-token", token)
                .putExtra("passport-result-token-type", tokenType).putExtra("passport-result-expires-in", expiresIn))
        }
        activity.finish()
    }
}

/** The user declined: the calling app gets no token. */
internal class AuthSdkDeniedResultContainer : AuthSdkResultContainer(null, null, 0)
