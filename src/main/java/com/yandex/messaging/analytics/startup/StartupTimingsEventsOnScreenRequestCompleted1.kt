/*
 * Cancels startup timing collection when a screen request completes with no current screen in the
 * metrics.
 */
package com.yandex.messaging.analytics.startup

internal object StartupTimingsEventsOnScreenRequestCompleted1 : (StartupTimingsEvents.Metrics) -> Unit {
    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        if (metrics.currentScreen() == null) {
            StartupTimingsEvents.cancel()
        }
    }
}
