package retry

/**
 * How a failed call is asked again: at most [maxAttempts] attempts in all, the first retry [baseDelayMs] after the
 * failure and each next one [factor] times later, while [retryCondition] lets the failure pass.
 */
data class RetryConfig(val maxAttempts: Int, val baseDelayMs: Long, val factor: Double, val retryCondition: RetryCondition)

fun interface RetryCondition {
    fun shouldRetry(throwable: Throwable): Boolean
}
