package disposable

import java.io.Closeable

/** A subscription or resource that its owner releases once with close(). */
fun interface Disposable : Closeable {
    override fun close()
}
