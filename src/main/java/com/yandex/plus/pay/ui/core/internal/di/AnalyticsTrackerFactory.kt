/*
 * Builds an AnalyticsTracker for a Koin definition, resolving PayUIEvgenAnalytics from the scope
 * passed in.
 */
package com.yandex.plus.pay.ui.core.internal.di

import analytics.AnalyticsTracker
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import unnamed.PayUIEvgenAnalytics

internal class AnalyticsTrackerFactory : Function2<Scope, InstanceParameters, AnalyticsTracker> {
    /**
     * Each call yields a new tracker, and the instance parameters are never read.
     */
    override fun invoke(scope: Scope, parameters: InstanceParameters): AnalyticsTracker = AnalyticsTracker(
        analytics = scope.get<PayUIEvgenAnalytics>(),
    )
}
