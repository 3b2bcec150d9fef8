package results

/** A save's answer: saved, waiting for the user's second factor (its [token]), or refused with [message]. */
sealed interface SaveResult<out T> {
    data class Success<T>(val data: T) : SaveResult<T>

    data class SecondFactorRequired(val token: String) : SaveResult<Nothing>

    data class Denied(val message: String?) : SaveResult<Nothing>
}
