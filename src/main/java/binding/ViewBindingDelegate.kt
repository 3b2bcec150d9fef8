package binding

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A view found on the property's first read and kept; [find] gets the property so that a failure can name it. */
class ViewBindingDelegate<T>(private val find: (KProperty<*>) -> T) : ReadOnlyProperty<Any?, T> {
    private var found: Lazy<T>? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        (found ?: lazyOf(find(property)).also { found = it }).value
}
