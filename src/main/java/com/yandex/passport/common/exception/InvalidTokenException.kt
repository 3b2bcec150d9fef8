package com.yandex.passport.common.exception

/** The backend no longer takes the account's master token: the account has to sign in again. */
class InvalidTokenException(message: String? = null) : Exception(message)
