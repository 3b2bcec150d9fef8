/*
 * Builds the payment SDK's analytics events, each a name plus a ParamsMap of parameters. The
 * nested events object has one maker per event, and each fills its parameters through ParamsMap's
 * chaining put calls. Enum values go in by name, except Scenario, whose toString gives its
 * lowercase value.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.ParamsMap

/** The payment SDK's analytics events. */
object AnalyticsContext {

    class Event(val name: String, val params: ParamsMap) {
        /**
         * Prints the name, a space, then the map, for example "bind_button_tapped {}".
         */
        override fun toString() = "$name $params"
    }

    fun event(name: String, params: ParamsMap) = Event(name, params)

    fun simpleEvent(name: String) = event(name, ParamsMap())

    object events {
        fun payButtonTapped(scenario: Scenario) = event("pay_button_tapped", ParamsMap().putString("scenario", scenario.toString()))
        fun scenarioOpened(scenario: Scenario) = event("scenario_opened", ParamsMap().putString("scenario", scenario.toString()))
        fun bindButtonTapped() = event("bind_button_tapped", ParamsMap())
        fun preselectBindShown() = event("preselect_bind_shown", ParamsMap())
        // apiVersion.name gives "v1" or "v2".
        fun bindCard(cardBin: String, apiVersion: BindCardApiVersionForAnalytics) =
            event("bind_card", ParamsMap().putString("card_bin", cardBin).putString("api_version", apiVersion.name))
        // putOptionalString stores null too, so the "error" key is present even when message is
        // null.
        fun pollingFailed(message: String?) = event("polling_failed", ParamsMap().putOptionalString("error", message))
        fun closed(status: ServiceStatusForAnalytics, message: String?) =
            event("closed", ParamsMap().putString("status", status.name).putOptionalString("message", message))
    }
}

/** How an SDK screen ended, as its analytics tell it. */
enum class ServiceStatusForAnalytics {
    success,
    canceled,
    failed,
}
