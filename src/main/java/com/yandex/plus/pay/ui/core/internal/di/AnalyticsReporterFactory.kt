/*
 * Builds an AnalyticsReporter for a Koin definition, taking PayUIEvgenAnalytics from the scope it
 * is invoked with.
 */
package com.yandex.plus.pay.ui.core.internal.di

import analytics.AnalyticsReporter
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import unnamed.PayUIEvgenAnalytics

internal class AnalyticsReporterFactory : Function2<Scope, InstanceParameters, AnalyticsReporter> {
    /**
     * Each call constructs a new reporter, and the instance parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: InstanceParameters): AnalyticsReporter = AnalyticsReporter(
        analytics = scope.get<PayUIEvgenAnalytics>(),
    )
}
