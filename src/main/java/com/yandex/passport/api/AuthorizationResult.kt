package com.yandex.passport.api

import android.app.Activity
import android.content.Intent
import com.yandex.passport.api.exception.PassportActionForbiddenException
import com.yandex.passport.internal.entities.Uid

/** How a web flow of an account ended, as its screen answered. */
sealed class AuthorizationResult {
    class Success(val uid: Uid) : AuthorizationResult()
    object Cancelled : AuthorizationResult()
    class Failed(val exception: Throwable) : AuthorizationResult()
    /** The flow could not start: the SDK is not set up for it. */
    class SdkConfigurationParam(val exception: Throwable) : AuthorizationResult()

    object Factory {
        fun create(code: Int, data: Intent?): AuthorizationResult {
            val uid = data?.extras?.let(Uid::fromBundle)
            return when {
                code == Activity.RESULT_OK && uid != null -> Success(uid)
                code == Activity.RESULT_CANCELED -> Cancelled
                else -> Failed(data?.getSerializableExtra("exception") as? Throwable ?: PassportActionForbiddenException())
            }
        }
    }
}
