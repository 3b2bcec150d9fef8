/*
 * Function object that, on each call, builds a new PayUIEvgenAnalytics. Events go to a sink that
 * wraps the reporter, global params come from the reporter's factory, and logging uses the default
 * logger.
 */
package com.yandex.plus.pay.ui.core.internal.analytics

import reporting.PayUIEvgenAnalyticsSink
import reporting.PayUIEvgenDefaultLogger
import unnamed.PayUIEvgenAnalytics

internal class PayUIReporterAnalyticsInitializer(
    private val reporter: PayUIReporter
) : () -> PayUIEvgenAnalytics {

    override fun invoke(): PayUIEvgenAnalytics {
        return PayUIEvgenAnalytics(
            sink = PayUIEvgenAnalyticsSink(reporter),
            paramsProvider = reporter.globalParamsProviderFactory.createAnalyticsGlobalParamsProvider(),
            analyticsLogger = PayUIEvgenDefaultLogger()
        )
    }
}
