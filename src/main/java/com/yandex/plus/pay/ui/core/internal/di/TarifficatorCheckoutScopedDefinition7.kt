/*
 * Builds the payment flow coordinator from the scope's ActivityBinder and PaymentConfigSource.
 * Both must be resolvable in the same scope, or construction fails at lookup.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import jw0.PaymentFlowCoordinator
import org.koin.core.scope.Scope
import rv0.ActivityBinder
import xv0.PaymentConfigSource

internal object TarifficatorCheckoutScopedDefinition7 : Function2<Scope, ParametersHolder, PaymentFlowCoordinator> {
    override fun invoke(
        it: Scope,
        params: ParametersHolder
    ): PaymentFlowCoordinator = PaymentFlowCoordinator(
        activityBinder = it.get<ActivityBinder>(),
        configSource = it.get<PaymentConfigSource>()
    )
}
