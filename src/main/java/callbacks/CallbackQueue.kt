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

    /** A null listener is not added. */
    fun addListener(item: T?) {
        if (item != null) items.addIfAbsent(item)
    }

    fun removeListener(item: T) = remove(item)

    inline fun notifyListeners(action: (T) -> Unit) = forEach(action)

    /** Walks the listeners again from the first one after each rewind(). */
    inner class Listener : Iterator<T> {
        private var walk = items.iterator()

        fun rewind() {
            walk = items.iterator()
        }

        override fun hasNext() = walk.hasNext()

        override fun next(): T = walk.next()
    }
}
