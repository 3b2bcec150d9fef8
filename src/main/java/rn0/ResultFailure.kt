package rn0

/** A failed result with [message]. */
fun <T> resultFailure(message: String): Result<T> = Result.failure(IllegalStateException(message))
