/*
 * Returns a new CheckoutFlowHolder on every call and reads neither the scope nor the parameters,
 * so it depends on no other definition.
 */
package com.yandex.plus.pay.ui.core.internal.di

import flow.CheckoutFlowHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PlusPayKoinModulesTarifficatorCheckoutModule1InvokeLambda6ScopedOf1 : Function2<Scope,
        ParametersHolder, CheckoutFlowHolder> {
    override fun invoke(scope: Scope, params: ParametersHolder) = CheckoutFlowHolder()
}
