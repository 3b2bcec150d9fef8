package di

/** Hands out the instance that a screen's component holds. */
fun interface Provider<T> : dagger.Lazy<T>
