package com.yandex.plus.pay.internal.feature.offers

/** A cached [value] and when it was put. */
internal class CacheEntry<V>(val value: V, val putAtMillis: Long)
