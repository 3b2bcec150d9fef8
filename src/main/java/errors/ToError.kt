package errors

/** A failure carrying the server's [message]. */
fun <T> toError(message: String?): Result<T> = Result.failure(Exception(message ?: "Request failed"))
