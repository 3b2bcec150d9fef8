package com.yandex.plus.pay.ui.core.internal.di

import kn0.PaymentStateStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import xn0.ContextHolder
import xn0.ContextualInteractor

/**
 * Registered as both ContextualInteractor and ContextInteractor, so both lookups yield this one
 * scoped instance. contextHolder and paymentStateStore both come from this scope.
 */
internal object ContextualInteractorFactory : Function2<Scope, ParametersHolder, ContextualInteractor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ContextualInteractor {
        return ContextualInteractor(
            contextHolder = scope.get<ContextHolder>(),
            paymentStateStore = scope.get<PaymentStateStore>(),
        )
    }
}
