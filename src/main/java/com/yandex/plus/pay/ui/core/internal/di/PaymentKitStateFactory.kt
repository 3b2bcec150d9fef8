/*
 * Builds the PaymentKitState from the scope's navigation, payment interactor and error handler;
 * the payment module registers it as PaymentKitStateProvider.
 */
package com.yandex.plus.pay.ui.core.internal.di

import mn0.ErrorHandlerHolder
import n9.Navigator
import n9.NavigationHolder
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import org.koin.core.scope.Scope
import uo0.PaymentKitState
import vl0.PaymentInteractor

internal object PaymentKitStateFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any {
        // The navigation object of NavigationHolder must be a Navigator at runtime, or the cast
        // fails and no state is created.
        return PaymentKitState(
            router = scope.get<NavigationHolder>(NavigationHolder::class, null, null).navigation as Navigator,
            paymentInteractor = scope.get<PaymentInteractor>(PaymentInteractor::class, null, null),
            errorHandler = scope.get<ErrorHandlerHolder>(ErrorHandlerHolder::class, null, null).errorHandler,
        )
    }
}
