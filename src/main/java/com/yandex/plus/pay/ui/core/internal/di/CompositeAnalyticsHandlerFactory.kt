/*
 * Builds a CompositeAnalyticsHandler for Koin, taking its screen provider and analytics from the
 * scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import analytics.CompositeAnalyticsHandler
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as InstanceParameters

internal class CompositeAnalyticsHandlerFactory :
    Function2<Scope, InstanceParameters, CompositeAnalyticsHandler> {
    /**
     * Both lookups use the types the constructor declares, so each needs a matching definition in
     * the scope.
     */
    override fun invoke(scope: Scope, parameters: InstanceParameters): CompositeAnalyticsHandler = CompositeAnalyticsHandler(
        screenProvider = scope.get(),
        analytics = scope.get(),
    )
}
