/*
 * Sends each diagnostic event to both a diagnostic reporter and an event reporter, with the event
 * name lowercased, and logs a warning for each reporter that is null. Each reporter is taken from
 * its provider on first use and then cached. Kotlin's lazy also caches null, so a provider that
 * first returns null leaves that reporter null for the life of the tracker.
 */
package com.yandex.plus.home.analytics.evgen

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.pay.common.internal.google.DiagnosticReporter
import reporting.EventReporter
import unnamed.EvgenDiagnosticTracker

public class EvgenDiagnosticTrackerImpl(
    diagnosticReporterProvider: () -> DiagnosticReporter?,
    eventReporterProvider: () -> EventReporter?,
) : EvgenDiagnosticTracker {

    private val diagnosticReporter = lazy { diagnosticReporterProvider() }
    private val eventReporter = lazy { eventReporterProvider() }

    override fun trackEvent2(eventName: String, attributes: Map<String, Any>) {
        // The log and both reporters get the same lowercased name, so "Click" becomes "click".
        val fixedEventName = eventName.lowercase()

        PlusSdkLogger.debug(
            PlusLogTag.SDK,
            "trackEvent() diagnostic evgen eventName=$fixedEventName, attributes=$attributes"
        )

        diagnosticReporter.value
            ?.reportDiagnosticEvent(
                fixedEventName,
                attributes
            )
            ?: PlusSdkLogger.warn(
                PlusLogTag.SDK,
                "trackEvent() diagnostic evgen internal diagnostic reporter is null"
            )

        // This runs even when the diagnostic reporter was null.
        eventReporter.value
            ?.reportEvent(
                fixedEventName,
                attributes
            )
            ?: PlusSdkLogger.warn(
                PlusLogTag.SDK,
                "trackEvent() diagnostic evgen internal event reporter is null"
            )
    }
}
