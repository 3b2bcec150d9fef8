package com.yandex.messaging.internal.auth

import android.os.Handler
import android.os.Looper
import com.yandex.messaging.profile.Profile
import disposable.Disposable

/** Whether the profile is signed in: a passport account once the host has handed one in. */
class AuthorizationObservable(private val profile: Profile) {

    enum class AuthState { Unauthorized, Syncing, Upgrading, LimitedPassport, AuthorizedPassport }

    suspend fun awaitAuthState(): AuthState {
        var signedIn = false
        profile.userComponentHolder.subscribe { signedIn = true }.close()
        return if (signedIn) AuthState.AuthorizedPassport else AuthState.Unauthorized
    }

    /** Whether the profile is signed in now. */
    fun isAuthorized(): Boolean {
        var signedIn = false
        profile.userComponentHolder.subscribe { signedIn = true }.close()
        return signedIn
    }

    /**
     * Tells [listener] on the main thread of the state now, and of the sign-in when it comes,
     * until the returned subscription is closed.
     */
    fun subscribe(listener: AuthorizationListener): Disposable {
        val main = Handler(Looper.getMainLooper())
        var closed = false
        var signedIn = false
        val subscription = profile.userComponentHolder.subscribe {
            signedIn = true
            main.post { if (!closed) listener.onAuthStateChanged(AuthState.AuthorizedPassport) }
        }
        if (!signedIn) listener.onAuthStateChanged(AuthState.Unauthorized)
        return Disposable {
            closed = true
            subscription.close()
        }
    }
}
