/*
 * Koin factory function that builds a PaymentFlowCoordinator, looking up both arguments in the
 * calling scope by the types the constructor declares; parameters are ignored.
 */
package com.yandex.plus.pay.ui.core.internal.di

import paymentflow.PaymentFlowCoordinator
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object PaymentFlowCoordinatorDefinition : Function2<Scope, ParametersHolder, PaymentFlowCoordinator> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentFlowCoordinator {
        return PaymentFlowCoordinator(
            activityBinder = scope.get(),
            paymentConfigSource = scope.get()
        )
    }
}
