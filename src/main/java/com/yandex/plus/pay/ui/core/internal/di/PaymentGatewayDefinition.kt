/*
 * Koin definition that wraps the scope's PaymentEventStore in a new PaymentGateway.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import hw0.PaymentGateway
import org.koin.core.scope.Scope
import unnamed.PaymentEventStore

private val PaymentGatewayDefinition: Scope.(ParametersHolder) -> Any = {
    PaymentGateway(paymentEventStore = get<PaymentEventStore>())
}
