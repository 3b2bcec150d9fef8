/*
 * Koin factory that returns the config held by the hostDependencies of the PlusPayDependencies
 * found in the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import dependencies.PlusPayDependencies
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TarifficatorPaymentModuleLambda8 : (Scope, ParametersHolder) -> Any? {
    override fun invoke(scope: Scope, params: ParametersHolder): Any? {
        // Koin's get throws if no PlusPayDependencies definition can be resolved here.
        val component = scope.get<PlusPayDependencies>()
        return component.hostDependencies.config
    }
}
