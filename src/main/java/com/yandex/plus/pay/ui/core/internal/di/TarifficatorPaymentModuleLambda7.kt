/*
 * Koin factory that returns the result of PlusPayDependencies.create().
 */
package com.yandex.plus.pay.ui.core.internal.di

import dependencies.PlusPayDependencies
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TarifficatorPaymentModuleLambda7 : (Scope, ParametersHolder) -> Any? {
    override fun invoke(scope: Scope, params: ParametersHolder): Any? {
        // Neither the scope nor the parameters are read here.
        return PlusPayDependencies.create()
    }
}
