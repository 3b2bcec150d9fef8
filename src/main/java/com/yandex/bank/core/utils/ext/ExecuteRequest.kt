package com.yandex.bank.core.utils.ext

import kotlinx.coroutines.CancellationException

/**
 * Runs a request that answers with a Result: anything it throws, other than cancellation, becomes
 * a failure.
 */
suspend fun <T> executeRequest(block: suspend () -> Result<T>): Result<T> = try {
    block()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(e)
}

/** [executeRequest] under the name the repositories call it by. */
suspend fun <T> runCatchingResponse(block: suspend () -> Result<T>): Result<T> = executeRequest(block)

/** One call to the server as a Result: its body on a 2xx answer, else the failure. */
suspend fun <T> safeCall(block: suspend () -> retrofit2.Response<T>): Result<T> = com.yandex.bank.sdk.network.apiCall(block)

/** [executeRequest] under the names the me2me repositories call it by. */
suspend fun <T> runRequest(block: suspend () -> Result<T>): Result<T> = executeRequest(block)

suspend fun <T> safeRequest(block: suspend () -> Result<T>): Result<T> = executeRequest(block)
