package com.yandex.plus.pay.ui.core.internal.di

import d61.ParametersHolder
import hw0.PaymentRouter
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics

/**
 * PaymentRouter takes only PayUIEvgenAnalytics, and the ParametersHolder argument is unused.
 */
private val PaymentRouterDefinition: Scope.(ParametersHolder) -> Any = {
    PaymentRouter(analytics = get<PayUIEvgenAnalytics>())
}
