package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

/** Runs [block] with each value of [data] while [owner] is active. */
fun <T> observe(data: LiveData<T>, owner: LifecycleOwner, block: (T) -> Unit) = data.observe(owner, block)
