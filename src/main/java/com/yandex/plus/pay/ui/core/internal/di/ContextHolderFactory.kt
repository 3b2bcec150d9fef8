package com.yandex.plus.pay.ui.core.internal.di

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import xn0.ContextHolder

/**
 * Wraps the resolved Context. As a scoped definition, the holder lives as long as the payment
 * activity scope. ContextHolder's context comes from the scope, typed by its constructor parameter.
 */
internal object ContextHolderFactory : Function2<Scope, ParametersHolder, ContextHolder> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ContextHolder = ContextHolder(
        context = scope.get<Context>()
    )
}
