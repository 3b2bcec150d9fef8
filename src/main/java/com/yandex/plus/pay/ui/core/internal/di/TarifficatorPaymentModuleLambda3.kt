/*
 * Supplies the payment interactor to Koin: invoke resolves PlusPayInternal from the scope and
 * returns its component's getPaymentInteractor() result as Any?.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.yandex.plus.pay.internal.PlusPayInternal

internal object TarifficatorPaymentModuleLambda3 : (Scope, ParametersHolder) -> Any? {
    override fun invoke(scope: Scope, params: ParametersHolder): Any? {
        val component = scope.get<PlusPayInternal>().component
        return component.getPaymentInteractor()
    }
}
