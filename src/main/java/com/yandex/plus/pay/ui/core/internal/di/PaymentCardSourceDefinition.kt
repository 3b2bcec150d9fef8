/*
 * Koin factory that returns the PaymentAnalyticsTracker's cardSource value as read at resolution
 * time; the result may be null and does not follow later changes.
 */
package com.yandex.plus.pay.ui.core.internal.di

import cards.PaymentCardSource
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentCardSourceDefinition : Function2<Scope, ParametersHolder, PaymentCardSource?> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentCardSource? {
        return scope.get<PaymentAnalyticsTracker>().cardSource.value
    }
}
