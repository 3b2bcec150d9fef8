/*
 * Wraps a value that may be null, reporting through isPresent whether one is there and returning
 * it through get. Equality and hashing go by the wrapped value alone, with 0 as the hash of an
 * empty wrapper.
 */
package ru.yandex.taxi.common.optional

import java.io.Serializable
import java.util.NoSuchElementException

class Optional<T> private constructor(private val value: T?) : Serializable {
    companion object {
        val EMPTY = Optional<Any>(null)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val optional = other as Optional<*>
        return if (value != null) value == optional.value else optional.value == null
    }

    override fun toString(): String {
        return "Optional{value=$value}"
    }

    fun get(): T {
        // Throws NoSuchElementException when empty, so check isPresent first.
        return value ?: throw NoSuchElementException("No value present")
    }

    val isPresent: Boolean
        get() = value != null

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }
}
