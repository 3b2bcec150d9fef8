/*
 * Provides one shared disposable that holds nothing, and pairs and triples that close two or three
 * disposables as one, in the order they were given.
 */
package disposables

import disposable.Disposable
import disposable.EmptyDisposable

/** Disposables that the code shares. */
object Disposables {
    /** Holds nothing. */
    @JvmField
    val EMPTY: Disposable = EmptyDisposable
}

/** Closes both. */
class DisposablePair(private val first: Disposable, private val second: Disposable) : Disposable {
    /**
     * If first.close() throws, second is not closed.
     */
    override fun close() {
        first.close()
        second.close()
    }
}

/** Closes all three. */
class DisposableTriple(private val first: Disposable, private val second: Disposable, private val third: Disposable) : Disposable {
    override fun close() {
        first.close()
        second.close()
        third.close()
    }
}
