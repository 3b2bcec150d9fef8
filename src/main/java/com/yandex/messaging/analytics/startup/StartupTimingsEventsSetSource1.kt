/*
 * Records the startup source only when none is set, so the first source supplied wins.
 */
package com.yandex.messaging.analytics.startup

internal class StartupTimingsEventsSetSource1(private val source: StartupSource) : (StartupTimingsEvents.Metrics) -> Unit {
    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        if (metrics.source == null) {
            metrics.source = source
        }
    }
}
