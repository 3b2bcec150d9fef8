/*
 * Marks the given screen as attached when it is the current screen, and resets content-loaded and
 * both draw timestamps so they are measured again from this attachment.
 */
package com.yandex.messaging.analytics.startup

internal class StartupTimingsEventsSetScreenAttached1(private val screen: StartupScreen) : (StartupTimingsEvents.Metrics) -> Unit {
    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        if (screen == metrics.currentScreen()) {
            metrics.screenAttached = true
            metrics.screenAttachedDrawTime = 0L
            metrics.contentLoaded = false
            metrics.contentDrawTime = 0L
        }
    }
}
