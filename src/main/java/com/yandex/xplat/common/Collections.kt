/*
 * Static helpers over lists, maps and ValueSet, built on functions from extensions.
 */
package com.yandex.xplat.common

import extensions.concat
import extensions.filtered
import extensions.reduced

class Collections {
    companion object {
        fun <T> flatten(a: List<List<T>>): List<T> {
            // Concatenates the inner lists in order into a fresh accumulator; an empty outer list
            // gives an empty list.
            return a.reduced({ acc, v -> acc.concat(v) }, mutableListOf<T>())
        }

        fun <K, V, R> mapKeys(map: Map<K, V>, transform: (K) -> R): Map<R, V> {
            val result = mutableMapOf<R, V>()
            map.forEachEntry { value, key -> result.setEntry(transform(key), value) }
            return result
        }

        fun <T> setIntersect(a: ValueSet<T>, b: ValueSet<T>): ValueSet<T> {
            // Keeps each value of a for which b.has returns true.
            return ValueSet(a.values.toMutableList().filtered { b.has(it) }.toMutableSet())
        }
    }
}
