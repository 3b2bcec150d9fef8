/*
 * Creates a new Cicerone on every call and ignores both the scope and the parameters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import n9.Cicerone
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentBinding1 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return Cicerone.create()
    }
}
