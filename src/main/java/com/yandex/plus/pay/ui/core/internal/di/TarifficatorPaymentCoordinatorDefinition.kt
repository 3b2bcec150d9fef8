/*
 * Wires the tarifficator payment coordinator from the card selector adapter, the underlying
 * PaymentCoordinator, the success coordinator, a result listener, analytics and a logger. One
 * DispatchersProvider supplies both the dispatcher and the tag used to create payment traces.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorPaymentCardSelectorAdapter
import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.core.dispatchers.DispatchersProvider
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope
import com.yandex.plus.core.paytrace.PaymentTrace
import ww0.PaymentCoordinator
import xw0.PaymentResultListener
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinator

/**
 * getCurrentTrace is a lambda, so each call reads the tag at that moment and creates a fresh
 * PaymentTrace; it is not one trace fixed at construction. dispatcher() runs once here, and its
 * result is stored.
 */
internal val TarifficatorPaymentCoordinatorDefinition = { scope: Scope, _: ParametersHolder ->
    val dispatchersProvider = scope.get<DispatchersProvider>()
    TarifficatorPaymentCoordinatorImpl(
        paymentCardSelectorAdapter = scope.get<TarifficatorPaymentCardSelectorAdapter>(),
        paymentCoordinator = scope.get<PaymentCoordinator>(),
        logger = scope.get<Logger>(),
        flowAnalytics = scope.get<PaymentFlowAnalytics>(),
        successCoordinator = scope.get<TarifficatorSuccessCoordinator>(),
        paymentResultListener = scope.get<PaymentResultListener>(),
        getCurrentTrace = {
            dispatchersProvider.tag().let { tag -> PaymentTrace.Factory.create(tag) }
        },
        dispatcher = dispatchersProvider.dispatcher(),
    )
}
