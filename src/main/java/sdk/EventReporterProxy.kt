package sdk

import javax.inject.Provider
import reporting.EventReporter

/** Hands out the reporter that [getReporter] gives, asking for it only when an event is sent. */
class EventReporterProxy(private val getReporter: () -> EventReporter) : Provider<EventReporter> {
    override fun get(): EventReporter = getReporter()
}
