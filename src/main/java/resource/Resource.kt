package resource

/** Something a screen loads: still loading, loaded (possibly out of date), or failed. */
sealed class Resource<out T> {
    class Loading<T> : Resource<T>()

    data class Success<T>(val data: T, val isExpired: Boolean) : Resource<T>()

    data class Error<T>(val throwable: Throwable) : Resource<T>()
}
