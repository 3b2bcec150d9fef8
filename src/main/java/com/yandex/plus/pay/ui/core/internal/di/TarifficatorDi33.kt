/*
 * Builds a PaymentFlowInteractor from three dependencies resolved from the Koin scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import events.PaymentFlowInteractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Caller parameters are ignored, and each scope.get() is resolved by its constructor parameter's
 * type.
 */
internal val TarifficatorDi33: Function2<Scope, ParametersHolder, PaymentFlowInteractor> = { scope, _ ->
    PaymentFlowInteractor(
        scope.get(),
        scope.get(),
        scope.get()
    )
}
