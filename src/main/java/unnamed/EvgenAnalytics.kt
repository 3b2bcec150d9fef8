package unnamed

import x80.ViewCreator

/**
 * The SDK's analytics events, handed to [tracker]. The global params and the view creator are
 * held for the events that carry them.
 */
class EvgenAnalytics(
    private val tracker: EvgenAnalyticsTracker,
    val globalParamsProvider: AnalyticsGlobalParamsProvider,
    val viewCreator: ViewCreator,
) {
    enum class ActionType { HostAction, Link, Nothing }

    fun trackEvent(eventName: String, attributes: Map<String, Any>) = tracker.trackEvent(eventName, attributes)
}

/** Where the analytics events go. */
interface EvgenAnalyticsTracker {
    fun trackEvent(eventName: String, attributes: Map<String, Any>)
}

/** The params that every analytics event carries. */
interface AnalyticsGlobalParamsProvider

/** The params that every diagnostic event carries. */
interface DiagnosticGlobalParamsProvider
