package transactions

import java.util.concurrent.atomic.AtomicInteger

/**
 * The revision counter's value at the time of the snapshot.
 */
class CounterSnapshot(private val counter: AtomicInteger, private val value: Int) : LoadingState {
    override fun isChanged(): Boolean = counter.get() != value
}
