package loading

/** Data a screen loads: loading (keeping what was loaded before, if anything), loaded, or failed. */
sealed interface LoadingState<out T> {

    data class Loading<out T>(val data: T? = null) : LoadingState<T>

    data class Data<out T>(val data: T, val isExpired: Boolean) : LoadingState<T>

    data class Error(val error: Throwable) : LoadingState<Nothing>

    fun dataOrNull(): T? = when (this) {
        is Loading -> data
        is Data -> data
        is Error -> null
    }

    /** Loading again, keeping the data loaded so far. */
    fun toLoading(): LoadingState<T> = Loading(dataOrNull())
}
