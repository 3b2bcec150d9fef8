package bw0

import coordinator.FlowCoordinator
import hw0.PaymentFlowAnalytics
import org.koin.core.scope.Scope
import strings.PaymentMethodStringsProvider

/** What the payment screens take from the payment activity. */
internal interface PaymentScreensDependencies {
    fun resourceProvider(): PaymentMethodStringsProvider
    fun analytics(): PaymentFlowAnalytics
    fun coordinator(): FlowCoordinator
}

/** The payment activity's Koin scope as the payment screens' dependencies. */
internal class ScopePaymentScreensDependencies(private val scope: Scope) : PaymentScreensDependencies {
    override fun resourceProvider(): PaymentMethodStringsProvider = scope.get()
    override fun analytics(): PaymentFlowAnalytics = scope.get()
    override fun coordinator(): FlowCoordinator = scope.get()
}
