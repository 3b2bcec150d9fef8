package com.yandex.passport.internal.network.exception

import com.yandex.passport.common.exception.NetworkException

/**
 * Open so backend-specific failures can subclass it, and still catchable as NetworkException.
 */
open class FailedResponseException(message: String) : NetworkException(message)

/** The backend answered 304: what the request's ETag names has not changed. */
object NotModifiedException : FailedResponseException("not modified")
