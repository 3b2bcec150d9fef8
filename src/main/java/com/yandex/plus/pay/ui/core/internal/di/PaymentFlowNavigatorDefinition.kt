/*
 * Koin definition that builds PaymentFlowNavigatorImpl from the FlowContextRepository and the
 * Router resolved from the scope, passed in that constructor order.
 */
package com.yandex.plus.pay.ui.core.internal.di

import flowcontext.FlowContextRepository
import navigation.PaymentFlowNavigatorImpl
import org.koin.core.definition.Definition
import routing.Router

internal val PaymentFlowNavigatorDefinition: Definition<PaymentFlowNavigatorImpl> = {
    PaymentFlowNavigatorImpl(
        get<FlowContextRepository>(),
        get<Router>()
    )
}
