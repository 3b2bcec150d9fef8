package com.yandex.plus.home.common.utils

public fun interface CurrentTimeProvider {
    public fun get(): Long

    internal companion object {
        private val BY_SYSTEM = lazy { SystemCurrentTimeProvider }
        private val REALTIME = lazy { RealtimeCurrentTimeProvider }

        /**
         * Always the system clock. REALTIME is never returned here.
         */
        internal fun getProvider(): CurrentTimeProvider =
            BY_SYSTEM.value
    }
}
