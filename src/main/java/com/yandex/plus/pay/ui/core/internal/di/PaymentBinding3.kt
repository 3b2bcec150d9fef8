/*
 * Builds the payment status feature from the scope's Cicerone router, payment interactor and
 * payment source.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import n9.Cicerone
import n9.Router
import uo0.PaymentStatusFeature
import vl0.PaymentInteractor
import mn0.PaymentSourceProvider

internal object PaymentBinding3 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return PaymentStatusFeature(
            (scope.get(Cicerone::class, null, null) as Cicerone<*>).router as Router,
            scope.get(PaymentInteractor::class, null, null) as PaymentInteractor,
            (scope.get(PaymentSourceProvider::class, null, null) as PaymentSourceProvider).source,
        )
    }
}
