package ru.elranor.android.sdk.navigator.data.network.exception

import retrofit2.Response

/** Turns an unsuccessful (or empty) server answer into the TankerApiException that its code means. */
class ApiExceptionHandler {

    fun handle(response: Response<*>): TankerApiException = when (response.code()) {
        400, 422 -> TankerApiException.InvalidInputError
        401, 403 -> TankerApiException.UnauthorisedRequestError
        404 -> TankerApiException.ResourceNotFoundError
        502, 503, 504 -> TankerApiException.ServiceUnavailableError
        else -> TankerApiException.UnknownError
    }
}

/** The body of a successful answer, else the handler's exception. */
fun <T> Response<T>.mapResponse(handler: ApiExceptionHandler): T =
    body()?.takeIf { isSuccessful } ?: throw handler.handle(this)
