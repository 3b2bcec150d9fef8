package diagnostic

import com.yandex.plus.core.analytics.ErrorReporter
import reporting.EventReporter

/** Sends diagnostic events to the event reporter, fetched on the first event; the error reporter is held for failures. */
class DiagnosticEventTracker(private val eventReporter: Lazy<EventReporter>, val errorReporter: Lazy<ErrorReporter>) {
    fun trackEvent(eventName: String, attributes: Map<String, Any>) = eventReporter.value.reportEvent(eventName, attributes)
}
