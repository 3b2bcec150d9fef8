/*
 * Supplies the current time in milliseconds through a single-method interface. It offers a
 * wall-clock source and a time-since-boot source, each created lazily, and getProvider returns the
 * wall-clock one.
 */
package com.yandex.plus.home.common.utils

public fun interface CurrentTimeProvider {
    public fun get(): Long

    public companion object {
        private val BY_SYSTEM = lazy { SystemCurrentTimeProvider }
        private val REALTIME = lazy { RealtimeCurrentTimeProvider }

        internal fun getProvider(): CurrentTimeProvider =
            BY_SYSTEM.value
    }
}

internal object SystemCurrentTimeProvider : CurrentTimeProvider {
    override fun get(): Long = System.currentTimeMillis()
}

internal object RealtimeCurrentTimeProvider : CurrentTimeProvider {
    /**
     * elapsedRealtime counts from boot, including deep sleep, and does not change when the wall
     * clock is set.
     */
    override fun get(): Long = android.os.SystemClock.elapsedRealtime()
}
