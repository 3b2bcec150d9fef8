package com.yandex.messaging.utils

import disposable.Disposable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property holding a disposable: setting a new value (or null) closes the one held before. */
class DisposableDelegate : ReadWriteProperty<Any?, Disposable?> {
    private var value: Disposable? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>) = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Disposable?) {
        this.value?.close()
        this.value = value
    }
}
