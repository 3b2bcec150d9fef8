/*
 * Returns the navigator holder of whichever Cicerone the scope holds, read through a star
 * projection because the router type is not needed.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import n9.Cicerone

internal object PaymentBinding2 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return (scope.get(Cicerone::class, null, null) as Cicerone<*>).getNavigatorHolder()
    }
}
