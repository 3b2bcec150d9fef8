/*
 * Creates a new CheckoutStateHolder with no arguments for the checkout scope. It reads nothing
 * from the scope or the parameters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import rw0.CheckoutStateHolder

internal object TarifficatorCheckoutScopedDefinition4 : Function2<Scope, ParametersHolder, CheckoutStateHolder> {
    override fun invoke(
        it: Scope,
        params: ParametersHolder
    ): CheckoutStateHolder = CheckoutStateHolder()
}
