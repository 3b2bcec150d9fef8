package com.yandex.plus.pay.ui.core.internal.di

import d61.a_2
import org.koin.core.scope.Scope
import rw0.CheckoutStateHolder

internal object TarifficatorCheckoutScopedDefinition4 : Function2<Scope, a_2, CheckoutStateHolder> {
    /**
     * Needs nothing from the scope, and each call returns a new holder.
     */
    override fun invoke(
        it: Scope,
        params: a_2
    ): CheckoutStateHolder = CheckoutStateHolder()
}
