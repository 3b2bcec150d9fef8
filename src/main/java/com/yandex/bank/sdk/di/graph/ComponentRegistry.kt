package com.yandex.bank.sdk.di.graph

import kotlin.reflect.KClass
import logging.Logger

/** The graphs several screens share, each with how many screens hold it. */
internal class ComponentRegistry {
    val instances = HashMap<KClass<*>, RefCounted>()

    fun log(key: KClass<*>, operation: String) = Logger.d("ComponentRegistry: $operation ${key.simpleName} (${instances[key]?.count})")

    /** Drops the graphs no screen holds any more. */
    fun trim() {
        instances.values.removeAll { it.count <= 0 }
    }
}

internal class RefCounted(val instance: Any) {
    var count = 0
}
