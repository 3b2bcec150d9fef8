package com.yandex.bank.sdk.network

import com.yandex.bank.core.utils.ext.EmptyResponseBodyException
import com.yandex.bank.core.utils.ext.ErrorResponse
import com.yandex.bank.core.utils.ext.ErrorResponseException
import kotlinx.coroutines.CancellationException
import retrofit2.Response

/**
 * Runs one call to the server: a 2xx answer with a body is a success, anything else (an error
 * code, no body, no connection) a failure. Cancellation is passed on.
 */
internal suspend fun <T> apiCall(block: suspend () -> Response<T>): Result<T> {
    val response = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        return Result.failure(e)
    }
    return response.toResult()
}

/** A 2xx answer with a body is a success (Unit where none is read), anything else a failure. */
internal fun <T> Response<T>.toResult(): Result<T> {
    val body = body()
    return when {
        isSuccessful && body != null -> Result.success(body)
        isSuccessful -> Result.failure(EmptyResponseBodyException())
        else -> Result.failure(
            ErrorResponseException(
                ErrorResponse(
                    code = code(),
                    message = errorBody()?.string()?.ifBlank { null } ?: message()
                )
            )
        )
    }
}
