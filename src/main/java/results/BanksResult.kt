package results

/** A server answer: its data, or the refusal it explains with [Failure.message] (and a link to support, if any). */
sealed interface BanksResult<out T> {
    data class Success<T>(val value: T) : BanksResult<T> {
        /** The same [value], under the name the transfer screens read it by. */
        val data: T get() = value
    }

    data class Failure(val message: String, val description: String?, val supportUrl: String? = null) : BanksResult<Nothing>
}
