package com.yandex.plus.home.common.utils

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** A lazy value whose initializer suspends: the first [get] runs it, later calls get the same value. */
public class DeferredLazy<T>(private val initializer: suspend () -> T) {
    private val mutex = Mutex()

    @Volatile
    private var holder: Any? = UNSET

    @Suppress("UNCHECKED_CAST")
    public suspend fun get(): T {
        holder.takeIf { it !== UNSET }?.let { return it as T }
        return mutex.withLock {
            if (holder === UNSET) holder = initializer()
            holder as T
        }
    }

    private object UNSET
}

public fun <T> deferredLazy(initializer: suspend () -> T): DeferredLazy<T> = DeferredLazy(initializer)
