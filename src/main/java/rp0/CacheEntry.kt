package rp0

/** A cached [value] and when it was put. */
internal class CacheEntry<V>(val value: V, val putAtMillis: Long)
