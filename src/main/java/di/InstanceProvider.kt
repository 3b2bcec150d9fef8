package di

/** Hands out the one instance that a screen's component holds. */
fun interface InstanceProvider<T> {
    fun get(): T
}
