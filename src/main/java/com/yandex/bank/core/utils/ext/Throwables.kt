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

/** [isErrorResponse] under the name the me2me result screen calls it by. */
fun Throwable.isResponseError(): Boolean = isErrorResponse()

/** No answer at all: the connection failed. */
fun isNetworkException(throwable: Throwable): Boolean = throwable is IOException
