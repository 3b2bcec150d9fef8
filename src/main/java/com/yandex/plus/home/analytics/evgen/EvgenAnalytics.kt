package com.yandex.plus.home.analytics.evgen

import com.yandex.payment.sdk.ui.view.ViewCreator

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

    /** An event's "_meta" entry: the event's version and the interfaces it was sent from. */
    fun makeMeta(eventVersion: Int, interfaces: Map<String, Any>): Map<String, Any> =
        mapOf("event_version" to eventVersion, "interfaces" to interfaces)
}

/** Where the analytics events go. */
interface EvgenAnalyticsTracker {
    fun trackEvent(eventName: String, attributes: Map<String, Any>)
}

/** The params that every analytics event carries. */
interface AnalyticsGlobalParamsProvider

/** The params that every diagnostic event carries. */
interface DiagnosticGlobalParamsProvider

/** The analytics global params as the SDK's root computes them. */
interface EvgenAnalyticsGlobalParamsProvider : AnalyticsGlobalParamsProvider {
    fun getGlobalParams(): EvgenGlobalParams
}

/** The diagnostic global params as the SDK's root computes them. */
interface EvgenDiagnosticGlobalParamsProvider : DiagnosticGlobalParamsProvider {
    fun getGlobalParams(): EvgenGlobalParams
}

/** The params that an event carries besides its own. */
class EvgenGlobalParams(val params: Map<String, Any>)

/** The user's Plus as the analytics name it. */
enum class EvgenPlusState { NotLoggedIn, Unknown, NoPlus, Active }

/** The user's Plus as the diagnostics name it. */
enum class UserStatusType { Unauthorized, Unknown, WithoutPlus, Frozen, WithPlus }

/** The brand that the SDK shows. */
enum class BrandType { Yandex, Yango }
