package com.yandex.messaging

import io.appmetrica.analytics.AppMetrica

/** The messenger's analytics events, reported through the host's AppMetrica. */
class Analytics {
    fun reportEvent(name: String) = AppMetrica.reportEvent(name)

    fun reportEvent(name: String, params: Map<String, Any?>) = AppMetrica.reportEvent(name, params)

    fun reportEvent(name: String, key: String, value: Any?) = reportEvent(name, mapOf(key to value))
}
