/*
 * Koin definition that builds a ContactsUseCase from four dependencies resolved out of the calling
 * scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import jx0.FlowContextInteractor
import nx0.PlusPayUiRepository
import nx0.PlusPayUiEventSource
import org.koin.core.scope.Scope
import xx0.ContactsUseCase
import yv0.PaymentMethodProvider

/**
 * The ParametersHolder is ignored; each argument comes from a by-type get, which throws if the
 * scope has no matching binding.
 */
internal val ContactsUseCaseDefinition: Scope.(ParametersHolder) -> Any = {
    ContactsUseCase(
        flowContextInteractor = get<FlowContextInteractor>(),
        plusPayUiRepository = get<PlusPayUiRepository>(),
        plusPayUiEventSource = get<PlusPayUiEventSource>(),
        paymentMethodProvider = get<PaymentMethodProvider>()
    )
}
