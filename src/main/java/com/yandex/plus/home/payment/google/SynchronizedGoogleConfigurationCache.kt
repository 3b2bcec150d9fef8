/*
 * Keeps one GoogleConfiguration in memory. getOrSave returns the stored value, or runs its
 * supplier under a coroutine Mutex only when nothing is stored. save always runs its supplier
 * under the same mutex and replaces the stored value.
 */
package com.yandex.plus.home.payment.google

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kr0.GoogleConfiguration
import kr0.GoogleConfigurationCache

internal class SynchronizedGoogleConfigurationCache(
    @Volatile
    private var cachedConfiguration: GoogleConfiguration? = null
) : GoogleConfigurationCache {
    /**
     * Shared by getOrSave and save so that only one supplier runs at a time.
     */
    private val mutex = Mutex()

    override suspend fun getOrSave(block: suspend () -> GoogleConfiguration): GoogleConfiguration {
        // Lock-free fast path; the volatile field makes a value stored by another coroutine
        // visible here.
        var value = cachedConfiguration
        if (value != null) {
            return value
        }
        mutex.withLock {
            // Another caller may have stored a configuration while this one waited for the lock
            value = cachedConfiguration
            if (value != null) {
                return value!!
            }
            // If block throws, nothing is stored and the mutex is released, so a later caller runs
            // its supplier again.
            value = block()
            cachedConfiguration = value
        }
        return value!!
    }

    override suspend fun save(block: suspend () -> GoogleConfiguration) {
        mutex.withLock {
            cachedConfiguration = block()
        }
    }
}
