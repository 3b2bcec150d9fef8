package com.yandex.passport.internal.ui

import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.internal.network.exception.BackendErrorException

/** Turns a failure into the error a sign-in screen shows: the backend's own code, or the SDK's. */
class ErrorMapper {

    fun map(throwable: Throwable) = when (throwable) {
        is BackendErrorException -> EventError(throwable.backendError.value, throwable)
        is PassportIOException -> EventError(EventError.NETWORK, throwable)
        else -> EventError(EventError.UNKNOWN, throwable)
    }

    /** The connection failed: the screen may try again as it is. */
    fun isNetworkError(errorCode: String) = errorCode == EventError.NETWORK

    /** An error of the SDK itself rather than the backend's answer about the account: it is shown where it came up. */
    fun isPassthroughError(errorCode: String) = errorCode == EventError.UNKNOWN || errorCode == EventError.UNAVAILABLE
}
