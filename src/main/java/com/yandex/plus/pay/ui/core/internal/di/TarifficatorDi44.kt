/*
 * Builds the CheckoutViewModel from twelve scope-resolved collaborators and no caller parameters.
 * They cover flow context reads and updates, errors, payment start, navigation, payment methods,
 * logging, analytics and configuration.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.checkout.CheckoutViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Every argument is resolved when the view model is created, so a missing binding fails
 * construction and not a later call.
 */
internal val TarifficatorDi44: Function2<Scope, ParametersHolder, CheckoutViewModel> = { scope, _ ->
    CheckoutViewModel(
        flowContextInteractor = scope.get(),
        flowContextReader = scope.get(),
        errorInteractor = scope.get(),
        startPaymentInteractor = scope.get(),
        repository = scope.get(),
        eventsEmitter = scope.get(),
        checkoutNavigator = scope.get(),
        tarifficatorRouter = scope.get(),
        paymentMethodProvider = scope.get(),
        logger = scope.get(),
        plusPayAnalytics = scope.get(),
        plusPayConfigProvider = scope.get()
    )
}
