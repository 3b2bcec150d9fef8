package requests

/**
 * Works out the common fields a request needs on each attempt: none on the first, the retry flag
 * on every later one.
 */
class RequestFieldsCalculator {
    private var attempts = 0

    fun nextAttemptFlags(): Int = if (attempts++ == 0) 0 else RETRY

    companion object {
        const val RETRY = 1
    }
}
