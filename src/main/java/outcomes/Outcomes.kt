package outcomes

/** What a transfer's confirmation came to: its answer, a refusal with the server's texts, or a second factor to pass first. */
sealed interface Outcome<out T> {
    data class Result<T>(val data: T) : Outcome<T>

    data class Failure(val title: String, val description: String?, val url: String?) : Outcome<Nothing>

    /** The second factor's track ([url]) for the operation [transferId]. */
    data class TwoFactor(val transferId: String?, val url: String) : Outcome<Nothing>
}
