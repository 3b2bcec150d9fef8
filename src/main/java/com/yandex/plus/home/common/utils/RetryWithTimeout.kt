package com.yandex.plus.home.common.utils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * [block] tried again after each failure (told to [onError]), first after [initialDelayMillis], each
 * wait [factor] times the last up to [maxDelayMillis], until it succeeds or [timeoutSeconds] pass
 * (then TimeoutCancellationException).
 */
public suspend fun <T> retryWithTimeout(
    timeoutSeconds: Int,
    initialDelayMillis: Long,
    maxDelayMillis: Long,
    factor: Double,
    onError: (Throwable) -> Unit,
    block: suspend () -> T,
): T = withTimeout(timeoutSeconds * 1000L) {
    var wait = initialDelayMillis
    while (true) {
        try {
            return@withTimeout block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e)
        }
        delay(wait)
        wait = (wait * factor).toLong().coerceAtMost(maxDelayMillis)
    }
    @Suppress("UNREACHABLE_CODE")
    error("unreachable")
}
