/*
 * Builds the analytics and diagnostic event facades on first access. Each one gets an adapter
 * wrapping this reporter, a logger from its provider and a new listener. Because both properties
 * are lazy, each logger provider runs at most once, on the first read of its property.
 */
package com.yandex.plus.pay.internal.analytics

import com.yandex.plus.pay.evgen.PayEvgenAnalytics
import com.yandex.plus.pay.evgen.PayEvgenDiagnostic
import reporting.AnalyticsReporter
import com.yandex.plus.pay.internal.analytics.PayReporter
import loggers.AnalyticsLogger
import loggers.DiagnosticLogger

internal class PayReporterImpl(
    val reporters: List<AnalyticsReporter>,
    private val analyticsLoggerProvider: () -> AnalyticsLogger,
    private val diagnosticLoggerProvider: () -> DiagnosticLogger,
) : PayReporter {

    /**
     * The adapter receives this instance rather than the list, so reads go through the PayReporter
     * contract; initialisation is synchronized by default lazy semantics.
     */
    override val analytics: PayEvgenAnalytics by lazy {
        PayEvgenAnalytics(
            reporter = AnalyticsReporterAdapter(reporter = this),
            logger = analyticsLoggerProvider(),
            evgenAnalyticsListener = EvgenAnalyticsListener()
        )
    }

    override val diagnostic: PayEvgenDiagnostic by lazy {
        PayEvgenDiagnostic(
            reporter = DiagnosticReporterAdapter(reporter = this),
            logger = diagnosticLoggerProvider(),
            diagnosticEventsListener = DiagnosticEventsListener()
        )
    }
}
