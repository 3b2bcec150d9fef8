/*
 * Stores the restored source derived from the given fragment class name in the metrics, then
 * tracks the Restored startup source.
 */
package com.yandex.messaging.analytics.startup

internal class StartupTimingsEventsOnActivityRestore1(private val fragmentClass: String) : (StartupTimingsEvents.Metrics) -> Unit {
    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        metrics.restoredSource = StartupTimingsEvents.sourceFor(fragmentClass)
        StartupTimingsEvents.track(StartupSource.Restored)
    }
}
