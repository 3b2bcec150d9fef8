package com.yandex.messaging.internal.auth

/** Hears of the profile's sign-in state through [AuthorizationObservable.subscribe]. */
abstract class AuthorizationListener {
    abstract fun onAuthStateChanged(state: AuthorizationObservable.AuthState)
}
