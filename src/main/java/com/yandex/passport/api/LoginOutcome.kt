/*
 * Defines sealed outcome types for the SDK's screens, so callers can handle each case with an
 * exhaustive when. Error cases wrap the exception that ended the screen.
 */
package com.yandex.passport.api

/** What the sign-in screen hands back. */
sealed class LoginOutcome {
    /**
     * Only uid is required. Name and email may be null, and token and extra default to null.
     */
    data class Success(
        val uid: PassportUid,
        val name: String?,
        val email: String?,
        val token: String? = null,
        val extra: String? = null,
    ) : LoginOutcome()

    object Forbidden : LoginOutcome()
    object Unauthorized : LoginOutcome()
    /**
     * The url it carries may be null.
     */
    data class Deprecated(val url: String?) : LoginOutcome()
    data class Error(val exception: Throwable) : LoginOutcome()
}

/** What the logout and bind screens hand back. */
sealed class SocialBindResult {
    object Success : SocialBindResult()
    object Forbidden : SocialBindResult()
    object Cancelled : SocialBindResult()
    data class Error(val exception: Throwable) : SocialBindResult()
}

/** What the application-bind screen hands back. */
sealed class CameraListener2 {
    object Success : CameraListener2()
    object Cancelled : CameraListener2()
    data class Error(val exception: Throwable) : CameraListener2()
}

/**
 * Pairs an internal account with an optional extra string.
 */
data class AccountResult(
    val account: com.yandex.passport.internal.entities.Account,
    val extra: String?,
)
