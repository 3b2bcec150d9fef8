package rtm

/** A failed call to the bank's server, as the error monitoring gets it. */
sealed class RtmError {

    data class HttpError(val code: Int, val message: String?, val traceId: String?, val retryId: String?, val url: String) : RtmError()

    data class NetworkError(
        val throwable: Throwable,
        val url: String,
        val source: String,
        val kind: String,
        val traceId: String?,
        val retryId: String?,
        val message: String?
    ) : RtmError()

    data class ParsingError(val throwable: Throwable, val url: String, val traceId: String?, val retryId: String?) : RtmError()
}
