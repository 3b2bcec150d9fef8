/*
 * Builds an AnalyticsHolder for a Koin definition from the PayUIEvgenAnalytics instance found in
 * the given scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import analytics.AnalyticsHolder
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import unnamed.PayUIEvgenAnalytics

internal class AnalyticsHolderFactory : Function2<Scope, InstanceParameters, AnalyticsHolder> {
    /**
     * The instance parameters go unused, and the explicit type argument picks the dependency.
     */
    override fun invoke(scope: Scope, parameters: InstanceParameters): AnalyticsHolder = AnalyticsHolder(
        analytics = scope.get<PayUIEvgenAnalytics>(),
    )
}
