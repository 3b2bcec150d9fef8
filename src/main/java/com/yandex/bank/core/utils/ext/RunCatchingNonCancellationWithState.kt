package com.yandex.bank.core.utils.ext

/** A request's answer, with a failure (not a cancellation) caught as in [executeRequest]. */
suspend fun <T> runCatchingNonCancellationWithState(block: suspend () -> Result<T>): Result<T> = executeRequest(block)
