package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.scope.Scope
import parameters.InstanceParameters
import paymentcontext.ContextualInteractor

/**
 * The return type is inferred, and contextHolder and paymentStateStore both come from this scope.
 */
internal class ContextualInteractorFactory : Function2<Scope, InstanceParameters, ContextualInteractor> {
    override fun invoke(scope: Scope, parameters: InstanceParameters) = ContextualInteractor(
        contextHolder = scope.get(),
        paymentStateStore = scope.get(),
    )
}
