/*
 * Koin definition that creates a PaymentInteractor from the scope's payment options source and
 * analytics bindings.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import hw0.PaymentInteractor
import im0.PaymentOptionsSource
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics

/**
 * Both dependencies are resolved by type when this runs.
 */
private val PaymentInteractorDefinition: Scope.(ParametersHolder) -> Any = {
    PaymentInteractor(
        paymentOptionsSource = get<PaymentOptionsSource>(), analytics = get<PayUIEvgenAnalytics>()
    )
}
