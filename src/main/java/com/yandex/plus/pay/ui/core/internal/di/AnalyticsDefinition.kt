/*
 * Koin factory that resolves the shared PaymentAnalyticsTracker from the scope and returns the
 * result of its tracker() call, typed only as Any.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AnalyticsDefinition : Function2<Scope, ParametersHolder, Any> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any {
        return scope.get<PaymentAnalyticsTracker>().tracker()
    }
}
