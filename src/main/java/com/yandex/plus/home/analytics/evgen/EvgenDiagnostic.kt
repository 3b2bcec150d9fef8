package com.yandex.plus.home.analytics.evgen

import com.yandex.plus.ui.core.gradient.CashbackColors
import diagnostic.DiagnosticEventTracker

/** The SDK's diagnostic events (load errors, message and sign-in faults), handed to [tracker]. */
class EvgenDiagnostic internal constructor(
    private val tracker: DiagnosticEventTracker,
    val globalParamsProvider: DiagnosticGlobalParamsProvider,
    internal val cashbackColors: CashbackColors,
) {
    enum class WebViewType { Home, Story, Simple, Smart }

    fun trackEvent(eventName: String, attributes: Map<String, Any>) = tracker.trackEvent(eventName, attributes)
}
