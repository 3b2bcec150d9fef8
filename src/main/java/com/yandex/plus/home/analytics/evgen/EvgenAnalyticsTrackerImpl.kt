/*
 * Logs each evgen event at debug level, then passes its name and attributes to an event reporter
 * that is fetched from the provider on first use. If that reporter is null, the event is not sent
 * and a warning is logged instead.
 */
package com.yandex.plus.home.analytics.evgen

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import javax.inject.Provider
import reporting.EventReporter

class EvgenAnalyticsTrackerImpl(
    private val reporterProvider: Provider<EventReporter>,
) : EvgenAnalyticsTracker {

    private val eventReporter by lazy { reporterProvider.get() }

    override fun trackEvent(
        eventName: String,
        attributes: Map<String, Any>,
    ) {
        PlusSdkLogger.debug(
            tag = PlusLogTag.SDK,
            message = "reportEvgenEvent() eventName=$eventName, attributes=$attributes"
        )
        // The warning branch runs whenever the safe call evaluates to null, which includes a null
        // reporter.
        eventReporter?.reportEvent(eventName, attributes) ?: run {
            PlusSdkLogger.warn(
                tag = PlusLogTag.SDK,
                message = "reportEvgenEvent() internal reporter is null"
            )
        }
    }
}
