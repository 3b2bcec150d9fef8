package com.yandex.plus.pay.ui.core.internal.di

import payanalytics.PaymentStateStore
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * Ignores parameters; creation fails if no evgenAnalytics binding is reachable from the scope.
 * PaymentStateStore uses the same PayUIEvgenAnalytics lookup as the reporter and router.
 */
internal object PaymentStateStoreDefinition : Function2<Scope, ParametersHolder, PaymentStateStore> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentStateStore = PaymentStateStore(
        analytics = scope.get()
    )
}
