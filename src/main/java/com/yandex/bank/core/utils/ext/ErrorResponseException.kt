package com.yandex.bank.core.utils.ext

/**
 * A server answer that is not a success: the HTTP code and the server's message.
 */
data class ErrorResponse(val code: Int, val message: String?)

class ErrorResponseException(
    val errorResponse: ErrorResponse,
    val traceId: String? = null
) : Exception("${errorResponse.code}: ${errorResponse.message}")

class EmptyResponseBodyException : Exception("Empty response body")
