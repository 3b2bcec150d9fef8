/*
 * Builds a TarifficatorPaymentController from the scope's CheckoutSession manager, its
 * PaymentInteractor and its TarifficatorCheckoutCallbacks.
 */
package com.yandex.plus.pay.ui.core.internal.di

import checkoutsession.CheckoutSession
import checkoutsession.CheckoutSessionManager
import controller.TarifficatorPaymentController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import payment.PaymentInteractor
import tarifficator.TarifficatorCheckoutCallbacks

internal object PlusPayKoinModulesTarifficatorCheckoutModule1_3_5 : Function2<Scope, ParametersHolder, Any> {
    /**
     * The manager is cast down to CheckoutSessionManager, so a session whose manager has another
     * runtime type makes this provider throw ClassCastException.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        TarifficatorPaymentController(
            (scope.b(CheckoutSession::class, null, null) as CheckoutSession).manager as CheckoutSessionManager,
            scope.b(PaymentInteractor::class, null, null) as PaymentInteractor,
            scope.b(TarifficatorCheckoutCallbacks::class, null, null) as TarifficatorCheckoutCallbacks,
        )
}
