/*
 * Marks content as loaded only when the given screen equals the current screen in the metrics;
 * other screens are ignored.
 */
package com.yandex.messaging.analytics.startup

internal class StartupTimingsEventsSetContentLoaded1(private val screen: StartupScreen) : (StartupTimingsEvents.Metrics) -> Unit {
    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        if (screen == metrics.currentScreen()) {
            metrics.contentLoaded = true
        }
    }
}
