/*
 * Sets the startup screen once, and later calls return early. A Restorable screen counts as
 * already attached and loaded, while any other screen starts detached and unloaded with both draw
 * timestamps reset to zero, so draw handling can record them later.
 */
package com.yandex.messaging.analytics.startup

internal class StartupTimingsEventsSetScreen1(private val screen: StartupScreen) : (StartupTimingsEvents.Metrics) -> Unit {
    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        if (metrics.screen != null) {
            return
        }
        if (screen is StartupScreen.Restorable) {
            metrics.screen = screen
            metrics.screenAttached = true
            metrics.contentLoaded = true
        } else {
            metrics.screen = screen
            metrics.screenAttached = false
            metrics.screenAttachedDrawTime = 0L
            metrics.contentLoaded = false
            metrics.contentDrawTime = 0L
        }
    }
}
