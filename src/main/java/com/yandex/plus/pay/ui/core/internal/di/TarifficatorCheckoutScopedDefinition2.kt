/*
 * Provides the checkout scope's d_2 by calling d_2.a(). It takes nothing from the scope or the
 * parameters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import e9.d_2
import org.koin.core.scope.Scope

internal object TarifficatorCheckoutScopedDefinition2 : Function2<Scope, ParametersHolder, d_2> {
    override fun invoke(it: Scope, params: ParametersHolder): d_2 = d_2.a()
}
