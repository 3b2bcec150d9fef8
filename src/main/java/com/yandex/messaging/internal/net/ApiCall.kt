package com.yandex.messaging.internal.net

import okhttp3.Response

/**
 * One call of the messenger's API: how its request is built, how its answer is read and who
 * hears of the result.
 */
abstract class ApiCall<T> {
    abstract fun buildRequest(): Request.RequestBuilder

    abstract fun performRequest(response: Response): ApiResponse<T>

    abstract fun handleResponse(response: T)

    /** Returns true when the error was handled; an unhandled error of a server fault is retried. */
    open fun handleError(error: ApiError): Boolean = false

    open fun maxRetries(): Int = 3
}
