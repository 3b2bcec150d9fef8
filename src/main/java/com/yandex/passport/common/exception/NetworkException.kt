package com.yandex.passport.common.exception

/** The backend answered, but not with what was asked for. */
open class NetworkException(message: String) : Exception(message)
