/*
 * Records draw timestamps for the startup metrics: the first draw ever, then the first draw after
 * the screen is attached and the first after its content has loaded, the last two only while the
 * current screen is visible.
 */
package com.yandex.messaging.analytics.startup

import android.os.SystemClock

internal object StartupTimingsEventsOnDraw1 : (StartupTimingsEvents.Metrics) -> Unit {
    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        val now = SystemClock.elapsedRealtime()
        // Zero means the timestamp is unset, so only the first call writes it.
        if (metrics.firstDrawTime == 0L) {
            metrics.firstDrawTime = now
        }
        if (metrics.currentScreen()?.isVisible == true) {
            if (metrics.screenAttached && metrics.screenAttachedDrawTime == 0L) {
                metrics.screenAttachedDrawTime = now
            }
            if (metrics.screenAttached && metrics.contentLoaded && metrics.contentDrawTime == 0L) {
                metrics.contentDrawTime = now
            }
        }
    }
}
