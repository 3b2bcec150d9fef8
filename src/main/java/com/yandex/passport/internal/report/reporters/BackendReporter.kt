/*
 * Reports every failure under the single event backend.failure, with the request name and the
 * error's toString, which gives its class name and message.
 */
package com.yandex.passport.internal.report.reporters

import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.ValueParam

/** Reports the backend calls that failed. */
class BackendReporter(eventReporter: EventReporter) : ReporterBase(eventReporter) {
    fun reportFailure(request: String, error: Throwable) = report(
        ReportEvent("backend.failure"),
        ValueParam("request", request),
        ValueParam("error", error.toString()),
    )
}
