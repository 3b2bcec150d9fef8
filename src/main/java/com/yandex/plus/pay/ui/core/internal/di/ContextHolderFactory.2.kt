package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.scope.Scope
import parameters.InstanceParameters
import paymentcontext.ContextHolder

/**
 * ContextHolder's context comes from the scope, typed by its constructor parameter.
 */
internal class ContextHolderFactory : Function2<Scope, InstanceParameters, ContextHolder> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): ContextHolder = ContextHolder(
        context = scope.get()
    )
}
