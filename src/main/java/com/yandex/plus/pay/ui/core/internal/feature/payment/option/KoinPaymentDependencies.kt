/*
 * Supplies payment-screen dependencies by resolving them lazily from Koin: objects tied to one
 * payment run come from the given activity's scope, and shared ones come from the root scope of
 * the PlusPay Koin context. Nothing is resolved until a getter first asks for it, so the
 * activity's scope must still be open at that moment.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.option

import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import iu0.KoinComponent
import ln0.PaymentOptions
import mn0.PaymentConfig
import mn0.PaymentOptionsProvider
import org.koin.core.Koin
import com.yandex.bank.core.utils.outcome.PaymentDependencies
import com.yandex.bank.core.utils.outcome.PaymentInteractor
import com.yandex.bank.core.utils.outcome.PaymentStrategy
import un0.BalanceState
import com.yandex.plus.pay.ui.core.internal.di.PlusPayKoinContext

internal class KoinPaymentDependencies(
    activity: PlusPayPaymentActivity,
) : PaymentDependencies, KoinComponent {

    // Activity-scoped dependencies are resolved from the activity's own scope,
    // global ones from the root scope captured when this object is created.
    private val paymentInteractor by lazy { activity.scope.get<PaymentInteractor>() }
    private val paymentStrategy by lazy { activity.scope.get<PaymentStrategy>() }
    /**
     * The root scope is looked up once, while this object is built; only the get waits for first
     * use, and the lock makes concurrent first reads resolve a single instance.
     */
    private val config by PlusPayKoinContext.getKoin().scopeRegistry.rootScope.let { scope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<PaymentConfig>() }
    }
    private val paymentOptions by lazy { activity.scope.get<PaymentOptions>() }
    private val analytics by PlusPayKoinContext.getKoin().scopeRegistry.rootScope.let { scope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<PaymentAnalyticsTracker>() }
    }
    private val paymentOptionsProvider by PlusPayKoinContext.getKoin().scopeRegistry.rootScope.let { scope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<PaymentOptionsProvider>() }
    }
    private val balanceState by PlusPayKoinContext.getKoin().scopeRegistry.rootScope.let { scope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<BalanceState>() }
    }

    override fun getAnalytics(): PaymentAnalyticsTracker = analytics

    override fun getPaymentOptions(): PaymentOptions = paymentOptions

    /**
     * This getter has no override, so callers must hold this concrete type rather than
     * PaymentDependencies to use it.
     */
    fun getBalanceState(): BalanceState = balanceState

    override fun getPaymentInteractor(): PaymentInteractor = paymentInteractor

    /**
     * Overridden so that any KoinComponent lookup made through this object uses the PlusPay Koin
     * context.
     */
    override fun getKoin(): Koin = PlusPayKoinContext.getKoin()
}
