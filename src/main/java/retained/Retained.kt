package retained

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Keeps a value for [activity] across its recreation: the first value given is returned from then on. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> attach(activity: ComponentActivity, value: T): T {
    val holder = ViewModelProvider(activity)[Holder::class.java]
    return (holder.value ?: value.also { holder.value = it }) as T
}

class Holder : ViewModel() {
    var value: Any? = null
}
