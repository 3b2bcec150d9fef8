package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Runs block with each value of the live data while owner is at least started. The null that block itself sets
 * (a handled event cleared, so that it is handled once) is not handed back to it; other nulls are.
 */
fun <T> LiveData<T>.subscribe(owner: LifecycleOwner, block: (T) -> Unit) {
    var cleared = false
    observe(owner, Observer { if (it != null || !cleared) block(it); cleared = it != null && value == null })
}

fun <T> LiveData<T>.observe(owner: LifecycleOwner, block: (T) -> Unit) = subscribe(owner, block)

/** Like subscribe, skipping null values. */
fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, block: (T & Any) -> Unit) = subscribe(owner) { it?.let(block) }

/** Runs block with each value of the live data while owner is at least started. */
fun <T> LiveData<T>.observeIn(owner: LifecycleOwner, block: (T) -> Unit) = subscribe(owner, block)

/** Like subscribe, skipping null values. */
fun <T> LiveData<T>.observeValues(owner: LifecycleOwner, block: (T & Any) -> Unit) = observeNonNull(owner, block)
