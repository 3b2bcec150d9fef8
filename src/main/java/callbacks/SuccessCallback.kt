package callbacks

/** Told an operation's result. */
interface SuccessCallback<T> {
    fun onSuccess(result: T)
}
