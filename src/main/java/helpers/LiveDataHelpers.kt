package helpers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Calls block with each value while owner is at least started. */
fun <T> LiveData<T>.subscribe(owner: LifecycleOwner, block: (T) -> Unit) {
    observe(owner) { block(it) }
}
