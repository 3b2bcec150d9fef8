package com.yandex.messaging.internal.auth

import com.yandex.messaging.profile.Profile

/** Whether the profile is signed in: a passport account once the host has handed one in. */
class AuthorizationObservable(private val profile: Profile) {

    enum class AuthState { Unauthorized, LimitedPassport, AuthorizedPassport }

    suspend fun awaitAuthState(): AuthState {
        var signedIn = false
        profile.userComponentHolder.subscribe { signedIn = true }.close()
        return if (signedIn) AuthState.AuthorizedPassport else AuthState.Unauthorized
    }
}
