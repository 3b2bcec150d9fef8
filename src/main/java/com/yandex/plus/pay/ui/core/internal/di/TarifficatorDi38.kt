/*
 * Creates a PaymentGateway backed by the payment event store bound in the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import payment.PaymentGateway

internal val TarifficatorDi38: Function2<Scope, ParametersHolder, PaymentGateway> = { scope, _ ->
    PaymentGateway(paymentEventStore = scope.get())
}
