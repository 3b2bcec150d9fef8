/*
 * Creates the SilentViewModel with flow context, payment start, routing, logging and analytics
 * dependencies like the checkout screen, plus a silent payment use case.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.SilentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Unlike CheckoutViewModel, it takes an error repository and a single router in place of an error
 * interactor, checkout navigator and tarifficator router.
 */
internal val TarifficatorDi45: Function2<Scope, ParametersHolder, SilentViewModel> = { scope, _ ->
    SilentViewModel(
        flowContextInteractor = scope.get(),
        flowContextReader = scope.get(),
        startPaymentInteractor = scope.get(),
        errorRepository = scope.get(),
        repository = scope.get(),
        eventsEmitter = scope.get(),
        router = scope.get(),
        paymentMethodProvider = scope.get(),
        silentPaymentUseCase = scope.get(),
        logger = scope.get(),
        plusPayAnalytics = scope.get(),
        plusPayConfigProvider = scope.get()
    )
}
