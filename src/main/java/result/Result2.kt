package result

/** Where a call that may answer several times answers: values, or an error. */
interface Result2<T, E> {
    fun onSuccess(value: T)
    fun onError(error: E)
}
