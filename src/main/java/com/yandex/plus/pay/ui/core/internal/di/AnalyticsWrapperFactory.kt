/*
 * Builds an AnalyticsWrapper for a Koin definition from a dependency resolved in the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import analytics.AnalyticsWrapper
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as InstanceParameters

internal class AnalyticsWrapperFactory : Function2<Scope, InstanceParameters, AnalyticsWrapper> {
    /**
     * The lookup type is inferred from the constructor's analytics parameter, and the instance
     * parameters go unused.
     */
    override fun invoke(scope: Scope, parameters: InstanceParameters): AnalyticsWrapper = AnalyticsWrapper(
        analytics = scope.get(),
    )
}
