package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.Collections
import java.util.WeakHashMap

/** Live data whose present null is one that an observer's block set: a handled event cleared. */
private val handled = Collections.newSetFromMap(WeakHashMap<LiveData<*>, Boolean>())

/**
 * Runs block with each value of the live data while owner is at least started. The null that a block sets
 * (a handled event cleared, so that it is handled once) is handed to no observer, not even one that starts
 * watching later; other nulls are.
 */
fun <T> LiveData<T>.subscribe(owner: LifecycleOwner, block: (T) -> Unit) = observe(owner, Observer {
    if (it == null && this in handled) return@Observer
    handled -= this
    block(it)
    if (it != null && value == null) handled += this
})

fun <T> LiveData<T>.observe(owner: LifecycleOwner, block: (T) -> Unit) = subscribe(owner, block)

/** Like subscribe, skipping null values. */
fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, block: (T & Any) -> Unit) = subscribe(owner) { it?.let(block) }

/** Runs block with each value of the live data while owner is at least started. */
fun <T> LiveData<T>.observeIn(owner: LifecycleOwner, block: (T) -> Unit) = subscribe(owner, block)

/** Like subscribe, skipping null values. */
fun <T> LiveData<T>.observeValues(owner: LifecycleOwner, block: (T & Any) -> Unit) = observeNonNull(owner, block)
