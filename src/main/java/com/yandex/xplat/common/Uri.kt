package com.yandex.xplat.common

/** A URL as the cross-platform core passes it. */
class Uri(private val value: String) {
    fun asString(): String = value
}
