/*
 * Gives the payment screens the activity-side objects they need. PaymentScreensDependencies names
 * them, and ScopePaymentScreensDependencies reads each one from the payment activity's Koin scope
 * at the moment it is asked for.
 */
package com.yandex.plus.pay.ui.internal.di

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinatorImpl
import coordinator.FlowCoordinator
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics
import kotlinx.coroutines.Dispatchers
import org.koin.core.scope.Scope
import payconfig.PlusPayConfig
import strings.PaymentMethodStringsProvider
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinator

/** What the payment screens take from the payment activity. */
internal interface PaymentScreensDependencies {
    fun resourceProvider(): PaymentMethodStringsProvider
    fun analytics(): PaymentFlowAnalytics
    fun coordinator(): FlowCoordinator
    fun paymentTrace(): PaymentTrace
    fun paymentCoordinator(): TarifficatorSuccessCoordinator
    fun imageDependencies(): PlusPayConfig
}

/** The payment activity's Koin scope as the payment screens' dependencies. */
internal class ScopePaymentScreensDependencies(private val scope: Scope) : PaymentScreensDependencies {
    override fun resourceProvider(): PaymentMethodStringsProvider = scope.get()
    override fun analytics(): PaymentFlowAnalytics = scope.get()
    override fun coordinator(): FlowCoordinator = scope.get()
    /**
     * Not read from the scope: each call runs PaymentTrace.create on the main dispatcher.
     */
    override fun paymentTrace(): PaymentTrace = PaymentTrace.create(Dispatchers.Main)
    /**
     * The scope is asked for TarifficatorSuccessCoordinatorImpl, not the interface, so the scope
     * must be able to give that implementation type; it is then returned as the interface.
     */
    override fun paymentCoordinator(): TarifficatorSuccessCoordinator = scope.get<TarifficatorSuccessCoordinatorImpl>()
    override fun imageDependencies(): PlusPayConfig = scope.get()
}
