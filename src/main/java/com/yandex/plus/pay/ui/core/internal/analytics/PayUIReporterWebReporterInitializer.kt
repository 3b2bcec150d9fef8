/*
 * Function object that, on each call, wraps the reporter's list of reporters in a new
 * CompositeAnalyticsReporter.
 */
package com.yandex.plus.pay.ui.core.internal.analytics

import webreporting.CompositeAnalyticsReporter
import webreporting.PaymentOptionsSource

internal class PayUIReporterWebReporterInitializer(
    private val reporter: PayUIReporter
) : () -> CompositeAnalyticsReporter {

    override fun invoke(): CompositeAnalyticsReporter {
        PaymentOptionsSource.value
        return CompositeAnalyticsReporter(
            reporters = reporter.reporters
        )
    }
}
