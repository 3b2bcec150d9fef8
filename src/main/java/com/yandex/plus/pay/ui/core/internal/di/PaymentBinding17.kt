/*
 * Wraps the scope's PaymentCardSelector in a new PaymentCardSelectorAdapter on every call,
 * ignoring the parameters.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import mo0.PaymentCardSelectorAdapter
import wn0.PaymentCardSelector

internal object PaymentBinding17 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return PaymentCardSelectorAdapter(scope.get(PaymentCardSelector::class, null, null) as PaymentCardSelector)
    }
}
