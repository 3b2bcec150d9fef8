package callbacks

/** Told that an operation failed. */
interface ErrorCallback {
    fun onError(cause: Throwable)
}
