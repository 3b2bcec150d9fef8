package sdk

/** Where an asynchronous call answers: a value or an error. */
interface Result<T, E> {
    fun onSuccess(value: T)
    fun onError(error: E)
}
