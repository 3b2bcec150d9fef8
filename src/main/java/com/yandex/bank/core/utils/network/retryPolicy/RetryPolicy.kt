package com.yandex.bank.core.utils.network.retryPolicy

import kotlinx.coroutines.delay
import reporting.RetrofitCallReporter
import retry.RetryConfig
import java.util.UUID

/** Runs the call [executor] names as [retryConfig] says, reporting each retry to [reporter]. */
internal class RetryPolicy(
    private val executor: String,
    private val retryConfig: RetryConfig,
    private val reporter: RetrofitCallReporter
) {

    /** Runs [executor] with the attempts' shared id and each attempt's number until one may not be retried. */
    suspend fun <T> execute(executor: suspend (requestId: String, attempt: Int) -> Result<T>): Result<T> {
        val requestId = UUID.randomUUID().toString()
        var delayMs = retryConfig.baseDelayMs.toDouble()
        var attempt = 1
        while (true) {
            val result = executor(requestId, attempt)
            val error = result.exceptionOrNull()
            if (error == null || attempt >= retryConfig.maxAttempts || !retryConfig.retryCondition.shouldRetry(error)) return result
            reporter.reportRetry(this.executor, attempt, error)
            delay(delayMs.toLong())
            delayMs *= retryConfig.factor
            attempt++
        }
    }
}
