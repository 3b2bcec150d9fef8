package results

/** A server answer: its data, or the refusal it explains with [Failure.message] (and a link to support, if any). */
sealed interface BanksResult<out T> {
    data class Success<T>(val value: T) : BanksResult<T>

    data class Failure(val message: String, val description: String?, val supportUrl: String? = null) : BanksResult<Nothing>
}
