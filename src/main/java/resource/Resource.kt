package resource

/** Something a screen loads: still loading, loaded (possibly out of date), or failed. */
sealed class Resource<out T> {
    class Loading<T> : Resource<T>()

    data class Success<T>(val data: T, val isExpired: Boolean) : Resource<T>()

    data class Error<T>(val throwable: Throwable) : Resource<T>()

    /** The same resource asked for again. */
    fun toLoading(): Resource<T> = Loading()

    /** The same resource with its loaded value turned by [transform]. */
    fun <R> map(transform: (T) -> R): Resource<R> = when (this) {
        is Loading -> Loading()
        is Success -> Success(transform(data), isExpired)
        is Error -> Error(throwable)
    }
}

/** The loaded value, or null while loading or after a failure. */
val <T> Resource<T>.dataOrNull: T? get() = (this as? Resource.Success)?.data
