/*
 * Creates the TarifficatorViewModel from five caller-supplied values and five scope-resolved
 * collaborators. These cover flow context, errors, routing and analytics.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.tarifficator.TarifficatorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Parameters are positional, in this order: option to buy, public JWT token, analytics params,
 * payment configuration and deep links. Each index is cast to the matching constructor type, so
 * reordering them breaks resolution.
 */
internal val TarifficatorDi42: Function2<Scope, ParametersHolder, TarifficatorViewModel> = { scope, params ->
    TarifficatorViewModel(
        optionToBuy = params.get(0),
        publicJwtToken = params.get(1),
        analyticsParams = params.get(2),
        paymentConfiguration = params.get(3),
        deepLinks = params.get(4),
        flowContextInteractor = scope.get(),
        flowContextStateStore = scope.get(),
        errorRepository = scope.get(),
        router = scope.get(),
        plusPayAnalytics = scope.get()
    )
}
