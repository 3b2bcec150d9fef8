/*
 * Builds the payment coordinator by first resolving its nine inputs into locals and then passing
 * them to the constructor. Seven come straight from the scope, one is the result of
 * PaymentInteractorDependency.provide() and one is the mainDispatcher of DispatchersHolder. The
 * card selector adapter and the plain PaymentCardSelector are both passed, as separate arguments.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorPaymentCardSelectorAdapter
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import lo0.PaymentFlowDependency
import org.koin.core.scope.Scope
import wn0.PaymentCardSelector
import vl0.PaymentInteractor
import gm0.PaymentInteractorDependency
import eg0.DispatchersHolder
import lo0.PaymentNavigationDependency
import mo0.PaymentSelectorDependency
import no0.PaymentFeatureDependency

internal object PaymentBinding18 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Dependencies are resolved in this order before the constructor call.
        val adapter = scope.get(TarifficatorPaymentCardSelectorAdapter::class, null, null) as TarifficatorPaymentCardSelectorAdapter
        val flowDependency = scope.get(PaymentFlowDependency::class, null, null) as PaymentFlowDependency
        val navigationDependency = scope.get(PaymentNavigationDependency::class, null, null) as PaymentNavigationDependency
        val paymentInteractor = scope.get(PaymentInteractor::class, null, null) as PaymentInteractor
        val cardSelector = scope.get(PaymentCardSelector::class, null, null) as PaymentCardSelector
        val featureDependency = scope.get(PaymentFeatureDependency::class, null, null) as PaymentFeatureDependency
        val selectorDependency = scope.get(PaymentSelectorDependency::class, null, null) as PaymentSelectorDependency
        // provide() runs on every invocation, so each new coordinator gets whatever it returns at
        // that moment.
        val provided = (scope.get(PaymentInteractorDependency::class, null, null) as PaymentInteractorDependency).provide()
        val dispatcher: CoroutineDispatcher =
            (scope.get(DispatchersHolder::class, null, null) as DispatchersHolder).mainDispatcher
        // The argument order differs from the resolution order, because provided goes fourth,
        // between navigationDependency and paymentInteractor. Moving the locals above changes only
        // the lookup order, while reordering these arguments changes which value each constructor
        // slot receives.
        return TarifficatorPaymentCoordinatorImpl(
            adapter,
            flowDependency,
            navigationDependency,
            provided,
            paymentInteractor,
            cardSelector,
            featureDependency,
            selectorDependency,
            dispatcher,
        )
    }
}
