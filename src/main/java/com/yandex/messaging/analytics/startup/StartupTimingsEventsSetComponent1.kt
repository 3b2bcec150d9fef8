/*
 * Sets the component once: it returns if the metrics already have one, stores the held component
 * when it is Unknown and cancels timing collection for any other value; the held component is
 * fixed to Unknown.
 */
package com.yandex.messaging.analytics.startup

internal class StartupTimingsEventsSetComponent1 : (StartupTimingsEvents.Metrics) -> Unit {
    private val component: StartupComponent = StartupComponent.Unknown

    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        if (metrics.component != null) {
            return
        }
        if (component == StartupComponent.Unknown) {
            metrics.component = component
        } else {
            StartupTimingsEvents.cancel()
        }
    }
}
