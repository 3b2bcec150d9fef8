/*
 * Builds the UpsaleViewModel from ten scope-resolved dependencies. Among them are a separate UI
 * repository and a config binding next to the plus pay config provider.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.upsale.UpsaleViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * It takes no flow context reader and no error dependency; only the flow context interactor is
 * injected.
 */
internal val TarifficatorDi46: Function2<Scope, ParametersHolder, UpsaleViewModel> = { scope, _ ->
    UpsaleViewModel(
        repository = scope.get(),
        flowContextInteractor = scope.get(),
        startPaymentInteractor = scope.get(),
        uiRepository = scope.get(),
        paymentMethodProvider = scope.get(),
        eventsEmitter = scope.get(),
        config = scope.get(),
        logger = scope.get(),
        plusPayAnalytics = scope.get(),
        plusPayConfigProvider = scope.get()
    )
}
