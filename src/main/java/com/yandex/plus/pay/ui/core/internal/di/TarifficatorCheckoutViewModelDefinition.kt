package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutViewModel

import org.koin.core.scope.Scope

import org.koin.core.parameter.ParametersHolder

/**
 * Builds the checkout ViewModel from five positional parameters plus three services resolved from
 * the scope.
 */
internal object TarifficatorCheckoutViewModelDefinition : Function2<Scope, ParametersHolder, TarifficatorCheckoutViewModel> {
    /**
     * Parameter order is fixed: offer, invoice id, analytics params, UI configuration, flow
     * context.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TarifficatorCheckoutViewModel = TarifficatorCheckoutViewModel(
        compositeOffer = parameters.get(0),
        invoiceId = parameters.get(1),
        analyticsParams = parameters.get(2),
        paymentUIConfiguration = parameters.get(3),
        paymentFlowContext = parameters.get(4),
        paymentSessionRepository = scope.get(),
        paymentAnalyticsTracker = scope.get(),
        plusPayLogger = scope.get()
    )
}
