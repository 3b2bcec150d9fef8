package com.yandex.plus.pay.ui.core.internal.di

import flow.CheckoutFlowHolder
import nu0.a_2
import org.koin.core.scope.Scope

class PlusPayKoinModulesTarifficatorCheckoutModule1InvokeLambda6ScopedOf1 : Function2<Scope,
        a_2, CheckoutFlowHolder> {
    /**
     * Has no dependencies, so every call yields a new empty holder.
     */
    override fun invoke(scope: Scope, params: a_2) = CheckoutFlowHolder()
}
