/*
 * Builds a PaymentInteractor from a payment options source and an analytics dependency named
 * evgenAnalytics, both taken from the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import payment.PaymentInteractor

internal val TarifficatorDi37: Function2<Scope, ParametersHolder, PaymentInteractor> = { scope, _ ->
    PaymentInteractor(
        paymentOptionsSource = scope.get(),
        evgenAnalytics = scope.get()
    )
}
