package com.yandex.xplat.common

/** An analytics event's parameters. */
class ParamsMap {
    val values = LinkedHashMap<String, Any?>()

    fun putString(key: String, value: String) = apply { values[key] = value }

    override fun toString() = values.toString()
}
