package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Runs block with each non-null value of the live data while owner is at least started (a screen resets a handled value to null). */
fun <T> LiveData<T>.observeWith(owner: LifecycleOwner, block: (T & Any) -> Unit) = observeNonNull(owner, block)
