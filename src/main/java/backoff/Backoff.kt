package backoff

/** The wait before the next try of a request. */
sealed class Backoff {
    /** The wait before try [attempt] (from 1). */
    abstract fun backoff(attempt: Int): Long

    /** [initialMillis] doubled each try, up to [maxMillis]. */
    class Exponential(private val initialMillis: Long = 500L, private val maxMillis: Long = 8_000L) : Backoff() {
        override fun backoff(attempt: Int): Long = (initialMillis shl (attempt - 1).coerceIn(0, 20)).coerceAtMost(maxMillis)
    }

    /** The same [millis] before every try. */
    class Fixed(private val millis: Long) : Backoff() {
        override fun backoff(attempt: Int): Long = millis
    }
}
