package com.yandex.bank.core.utils.ext

import java.io.IOException

/**
 * The server answered with an error (as opposed to no answer at all).
 */
fun Throwable.isErrorResponse(): Boolean = this is ErrorResponseException

/**
 * A failure worth repeating the same request for: no connection, or a server fault (5xx).
 */
fun Throwable.isRetryable(): Boolean =
    this is IOException || (this is ErrorResponseException && errorResponse.code / 100 == 5)
