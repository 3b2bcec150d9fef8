package viewbinding

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A view looked up on first read and kept until the view's lifecycle ends (a fragment's next view finds it again). */
class ViewBindingProperty<T>(
    private val lifecycle: () -> Lifecycle,
    private val find: (KProperty<*>) -> T,
) : ReadOnlyProperty<Any?, T> {
    private var value: Lazy<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        value?.let { return it.value }
        val found = find(property)
        value = lazyOf(found)
        lifecycle().addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                value = null
            }
        })
        return found
    }
}
