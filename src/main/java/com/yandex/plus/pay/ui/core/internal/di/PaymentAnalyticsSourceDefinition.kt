/*
 * Koin factory that returns the PaymentAnalyticsTracker's analyticsSource value as read at
 * resolution time; the result may be null and does not follow later changes.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.PaymentAnalyticsSource

internal object PaymentAnalyticsSourceDefinition : Function2<Scope, ParametersHolder, PaymentAnalyticsSource?> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentAnalyticsSource? {
        return scope.get<PaymentAnalyticsTracker>().analyticsSource.value
    }
}
