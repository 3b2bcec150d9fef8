package bw0

import hw0.PaymentFlowAnalytics
import org.koin.core.scope.Scope
import strings.PaymentMethodStringsProvider

/** What the payment screens take from the payment activity. */
internal interface PaymentScreensDependencies {
    fun resourceProvider(): PaymentMethodStringsProvider
    fun analytics(): PaymentFlowAnalytics
}

/** The payment activity's Koin scope as the payment screens' dependencies. */
internal class ScopePaymentScreensDependencies(private val scope: Scope) : PaymentScreensDependencies {
    override fun resourceProvider(): PaymentMethodStringsProvider = scope.get()
    override fun analytics(): PaymentFlowAnalytics = scope.get()
}
