package com.yandex.messaging.auth

/** The sign-in environment an account belongs to. */
sealed class AuthEnvironment {
    object Production : AuthEnvironment()

    object Testing : AuthEnvironment()
}
