package com.yandex.bank.sdk.common.repositiories.applications.poller

/** How often a status is asked for and how many times before giving up. */
class PollerConfig(val intervalMillis: Long, val attempts: Int) {
    companion object {
        /** A top-up's payment: twice a second, for up to 20 seconds. */
        val REPLENISH_CONFIG = PollerConfig(500L, 40)

        /** An application opened from the SDK's start: twice a second, for up to a minute. */
        val INITIAL_PRESENTER_CONFIG = PollerConfig(500L, 120)
    }
}
