package helpers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * Calls block with each non-null value while owner is at least started. The main screen's events
 * are cleared to null once handled, and the cleared value is not delivered again.
 */
fun <T> LiveData<T>.subscribe(owner: LifecycleOwner, block: (T) -> Unit) {
    observe(owner) { if (it != null) block(it) }
}
