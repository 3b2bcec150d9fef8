/*
 * Assembles the success coordinator from eight constructor arguments. Six come straight from the
 * scope and two are derived from scoped objects, and the params argument is never read.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinatorImpl
import org.koin.core.parameter.ParametersHolder
import lo0.SuccessRouter
import org.koin.core.scope.Scope
import ro0.SuccessFlowDependency
import gm0.PaymentInteractorDependency
import wn0.PaymentCardSelector
import ml0.PaymentSuccessDependency
import vl0.PaymentInteractor
import eg0.DispatchersHolder

internal object PaymentBinding16 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // Two arguments are not the looked-up objects themselves. The third is whatever provide()
        // on PaymentInteractorDependency returns at construction time, and the last is the
        // mainDispatcher property of DispatchersHolder.
        return TarifficatorSuccessCoordinatorImpl(
            scope.get(SuccessFlowDependency::class, null, null) as SuccessFlowDependency,
            scope.get(SuccessRouter::class, null, null) as SuccessRouter,
            (scope.get(PaymentInteractorDependency::class, null, null) as PaymentInteractorDependency).provide(),
            scope.get(PaymentCardSelector::class, null, null) as PaymentCardSelector,
            scope.get(PaymentSuccessDependency::class, null, null) as PaymentSuccessDependency,
            scope.get(PaymentInteractor::class, null, null) as PaymentInteractor,
            scope.get(PaymentAnalyticsTracker::class, null, null) as PaymentAnalyticsTracker,
            (scope.get(DispatchersHolder::class, null, null) as DispatchersHolder).mainDispatcher,
        )
    }
}
