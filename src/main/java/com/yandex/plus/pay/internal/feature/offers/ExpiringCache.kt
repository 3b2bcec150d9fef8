package com.yandex.plus.pay.internal.feature.offers

import androidx.collection.LruCache

/** Values in an LRU cache with the time they were put, read back only while younger than a given age. */
internal object ExpiringCache {

    fun <K : Any, V> get(cache: LruCache<K, CacheEntry<V>>, key: K, maxAgeMillis: Long): V? {
        val entry = cache.get(key) ?: return null
        return entry.value.takeIf { System.currentTimeMillis() - entry.putAtMillis < maxAgeMillis }
    }

    fun <K : Any, V> put(cache: LruCache<K, CacheEntry<V>>, key: K, value: V) {
        cache.put(key, CacheEntry(value, System.currentTimeMillis()))
    }
}
