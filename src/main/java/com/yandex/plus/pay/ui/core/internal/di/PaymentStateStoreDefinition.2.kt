package com.yandex.plus.pay.ui.core.internal.di

import d61.ParametersHolder
import hw0.PaymentStateStore
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics

/**
 * PaymentStateStore uses the same PayUIEvgenAnalytics lookup as the reporter and router.
 */
private val PaymentStateStoreDefinition: Scope.(ParametersHolder) -> Any = {
    PaymentStateStore(analytics = get<PayUIEvgenAnalytics>())
}
