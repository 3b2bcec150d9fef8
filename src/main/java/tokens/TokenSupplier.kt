package tokens

/** Gives a token when asked, or null when there is none. */
public fun interface TokenSupplier<T : Any> {
    public fun get(): T?
}
