package com.yandex.plus.pay.ui.core.internal.analytics

/** Reports the pay UI's analytics events. */
internal fun interface AnalyticsReporter {
    fun report(name: String, params: Map<String, Any?>)
}
