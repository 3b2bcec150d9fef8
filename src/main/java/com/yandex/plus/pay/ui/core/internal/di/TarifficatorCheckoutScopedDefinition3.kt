/*
 * Exposes the PlusPayConfigState read as a.a on the d_2 bound in the same scope. It works only if
 * that d_2 binding is registered.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import e9.d_2
import org.koin.core.scope.Scope

internal object TarifficatorCheckoutScopedDefinition3 : Function2<Scope, ParametersHolder, PlusPayConfigState> {
    override fun invoke(it: Scope, params: ParametersHolder): PlusPayConfigState {
        return it.get<d_2>().a.a
    }
}
