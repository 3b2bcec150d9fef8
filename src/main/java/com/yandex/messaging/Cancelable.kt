package com.yandex.messaging

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A started operation that its caller may stop; its callbacks are not called after cancel(). */
fun interface Cancelable {
    fun cancel()

    companion object {
        /** Stops nothing. */
        @JvmField
        val EMPTY = Cancelable { }
    }
}

/** A property holding an operation: setting a new value (or null) cancels the one held before. */
class CancelableDelegate : ReadWriteProperty<Any?, Cancelable?> {
    private var value: Cancelable? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>) = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Cancelable?) {
        this.value?.cancel()
        this.value = value
    }
}

/** An operation whose cancel runs [block] once. */
fun cancelableOf(block: () -> Unit): Cancelable {
    var cancelled = false
    return Cancelable {
        if (!cancelled) {
            cancelled = true
            block()
        }
    }
}
