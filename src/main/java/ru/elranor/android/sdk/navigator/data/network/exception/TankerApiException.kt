/*
 * Network error types for the API, each an IOException. Callers can tell the kinds of failure
 * apart by type without reading a message.
 */
package ru.elranor.android.sdk.navigator.data.network.exception

import java.io.IOException

open class TankerApiException : IOException {
    /**
     * The message defaults to null, so the singleton subclasses below carry no text.
     */
    constructor(message: String? = null) : super(message)

    object ConnectionFailed : TankerApiException()
    object UnknownError : TankerApiException()
    object UnauthorisedRequestError : TankerApiException()
    object ResourceNotFoundError : TankerApiException()
    object InvalidInputError : TankerApiException()
    object ServiceUnavailableError : TankerApiException()
}
