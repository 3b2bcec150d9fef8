package callbacks

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listeners in the order they were added; iterating while one is added or removed is safe.
 */
class CallbackQueue<T> : Iterable<T> {
    private val items = CopyOnWriteArrayList<T>()

    fun add(item: T) {
        items.add(item)
    }

    fun remove(item: T) {
        items.remove(item)
    }

    override fun iterator(): Iterator<T> = items.iterator()
}
