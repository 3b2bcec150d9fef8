package com.yandex.bank.core.utils.poller

import backoff.Backoff
import com.yandex.bank.core.utils.ext.ErrorResponseException
import com.yandex.bank.core.utils.network.retryPolicy.RetryTimeoutException
import coroutineutils.isCoroutineActive
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Polling util.
 *
 * Polls passed [call] until [isTerminating] returns true while respecting timeout specified in [PollDelay].
 */
class SimplePoller(
    private val backoff: Backoff = Backoff.Exponential(),
    private val delayGrowsStrategy: DelayGrowsStrategy = DelayGrowsStrategy.OnServerError
) {

    /**
     * Kept on the instance, not per poll, so under EveryCall the count carries on across poll
     * calls.
     */
    private var attemptCount: Int = 0

    sealed class PollDelay {
        /**
         * Poll body until Result is Terminating (isTerminating(result) is true)
         */
        object NoDelay : PollDelay()

        /**
         * Poll body for specified time [delayMillis]. After specified time elapses returns failure with [TimeoutException]
         */
        open class FixedDelay(val delayMillis: Long) : PollDelay()
    }

    /** A poll's time limit as the status screens give it. */
    object PollerTimeout {
        class Limited(timeoutMillis: Int) : PollDelay.FixedDelay(timeoutMillis.toLong())
    }

    enum class DelayGrowsStrategy {
        EveryCall,
        OnServerError
    }

    // Decides whether to return result and end polling with error
    sealed class ErrorHandlingPolicy(val stopPredicate: (Throwable) -> Boolean) {

        // Stop polling on error
        object StopPolling : ErrorHandlingPolicy({ true })

        // If error is a server error (5xx or 429) continue polling. For any other error stop polling
        object ContinueOnServerError : ErrorHandlingPolicy({ !SimplePoller.isRetryable(it) })

        // Continue polling until result is terminating regardless of error or success
        object ContinueOnAnyError : ErrorHandlingPolicy({ false })

        // In case of error stop if predicate is true. Else continue
        class CustomErrorHandlingPolicy(stopPolling: (Throwable) -> Boolean) :
            ErrorHandlingPolicy(stopPolling)
    }

    class TimeoutException : Exception("polling finished with timeout")

    /**
     * Poll [call] until [isTerminating] returns true within time limit [delay] and handle errors according to [errorHandlingPolicy]
     */
    suspend fun <T> poll(
        call: suspend () -> Result<T>,
        isTerminating: suspend (T) -> Boolean,
        delay: PollDelay = PollDelay.FixedDelay(60_000L),
        errorHandlingPolicy: ErrorHandlingPolicy = ErrorHandlingPolicy.StopPolling
    ): Result<T> {
        /**
         * Both a timeout and a cancelled coroutine come back as null, and both are reported as
         * TimeoutException.
         */
        return when (delay) {
            PollDelay.NoDelay -> {
                // No overall limit here: polling runs until a result is terminating, the policy
                // stops it, or the coroutine is cancelled.
                pollBody(call, isTerminating, errorHandlingPolicy)
            }
            is PollDelay.FixedDelay -> {
                // The limit covers the whole loop, including every call and every backoff delay,
                // not each call on its own.
                withTimeoutOrNull(delay.delayMillis) {
                    pollBody(call, isTerminating, errorHandlingPolicy)
                }
            }
        } ?: Result.failure(TimeoutException())
    }

    private suspend fun <T> pollBody(
        call: suspend () -> Result<T>,
        isTerminating: suspend (T) -> Boolean,
        errorHandlingPolicy: ErrorHandlingPolicy
    ): Result<T>? {
        // Returns null instead of calling once more after cancellation; poll turns that null into
        // TimeoutException.
        if (!isCoroutineActive(coroutineContext)) return null

        var result = call()
        while (true) {
            if (result.isSuccess && isTerminating(result.getOrThrow())) return result
            // A failure the policy lets through, or a success that is not terminating, is retried
            // after a backoff delay.
            if (result.exceptionOrNull()?.let { errorHandlingPolicy.stopPredicate(it) } == true) return result

            when(delayGrowsStrategy) {
                DelayGrowsStrategy.EveryCall -> attemptCount++
                DelayGrowsStrategy.OnServerError -> {
                    // A success or a non-retryable error resets the backoff to 1, while retryable
                    // errors grow it: three 503s in a row give 1, 2, 3.
                    attemptCount = when(result.exceptionOrNull()) {
                        null -> 1
                        else -> if (result.exceptionOrNull()?.let { isRetryable(it) } == true) {
                            attemptCount + 1
                        } else 1
                    }
                }
            }

            val nextDelay = backoff.backoff(attemptCount)
            delay(nextDelay)
            if (!isCoroutineActive(coroutineContext)) return null
            result = call()
        }
    }

    companion object {
        fun isRetryable(throwable: Throwable): Boolean {
            return when {
                throwable is ErrorResponseException && (throwable.errorResponse.code >= 500 || throwable.errorResponse.code == 429) -> true
                // A retry timeout counts as retryable only when its last error was 5xx or 429.
                throwable is RetryTimeoutException.ServiceUnresponsive && (throwable.lastError.errorResponse.code >= 500 || throwable.lastError.errorResponse.code == 429) -> true
                else -> false
            }
        }
    }
}
