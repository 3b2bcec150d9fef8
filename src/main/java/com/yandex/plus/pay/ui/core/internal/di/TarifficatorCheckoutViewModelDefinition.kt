/*
 * Koin factory function that builds the checkout view model from five positional parameters plus a
 * coordinator, router and analytics resolved from the scope by type.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutViewModel

import org.koin.core.scope.Scope

import org.koin.core.parameter.ParametersHolder

/**
 * Callers must pass at least five values in this order; a missing index or a mistyped value makes
 * view model creation fail.
 */
internal object TarifficatorCheckoutViewModelDefinition : Function2<Scope, ParametersHolder, TarifficatorCheckoutViewModel> {
    /**
     * Parameter order is fixed: offer, session id, analytics params, UI configuration, payment
     * trace.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TarifficatorCheckoutViewModel = TarifficatorCheckoutViewModel(
        offer = parameters.get(0),
        sessionId = parameters.get(1),
        paymentAnalyticsParams = parameters.get(2),
        paymentConfiguration = parameters.get(3),
        trace = parameters.get(4),
        coordinator = scope.get(),
        router = scope.get(),
        tarifficatorCheckoutAnalytics = scope.get()
    )
}
