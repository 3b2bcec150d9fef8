/*
 * Assembles the payment coordinator from eight values taken from the payment scope: the analytics
 * tracker, the card selector adapter, both payment UI interactors, the session holder, the payment
 * interactor, the value returned by paymentScope() and the dispatcher returned by dispatcher().
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.PlusPayPaymentCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.InAppUIPaymentInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.NativeUIPaymentInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.PurchaseOptionPaymentCardSelectorAdapter
import eg0.DispatcherProvider
import gm0.PaymentInteractorDependency
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import org.koin.core.scope.Scope
import so0.PaymentSessionHolder
import unnamed.InstanceResolver
import vl0.PaymentInteractor

/**
 * The card selector adapter it receives wraps the PaymentCardSelectorImpl registered as
 * CardSelectionAdapter, so resolving the coordinator also creates that chain if it does not exist
 * yet.
 */
internal object PaymentCoordinatorFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any {
        // paymentScope() and dispatcher() are called only while the coordinator is built, so it
        // keeps the values they returned at that moment; as a scoped definition this happens at
        // most once per payment activity scope.
        return PlusPayPaymentCoordinatorImpl(
            tracker = InstanceResolver.resolve(
                scope, "\$this\$scoped", parameters, "it", PaymentAnalyticsTracker::class.java, null, null
            ) as PaymentAnalyticsTracker,
            cardSelectorManager = scope.get<PurchaseOptionPaymentCardSelectorAdapter>(
                PurchaseOptionPaymentCardSelectorAdapter::class, null, null
            ),
            nativeUIPayment = scope.get<NativeUIPaymentInteractor>(NativeUIPaymentInteractor::class, null, null),
            inAppUIPayment = scope.get<InAppUIPaymentInteractor>(InAppUIPaymentInteractor::class, null, null),
            paymentSessionHolder = scope.get<PaymentSessionHolder>(PaymentSessionHolder::class, null, null),
            paymentInteractor = scope.get<PaymentInteractor>(PaymentInteractor::class, null, null),
            paymentScope = scope.get<PaymentInteractorDependency>(PaymentInteractorDependency::class, null, null)
                .paymentScope(),
            dispatcher = scope.get<DispatcherProvider>(DispatcherProvider::class, null, null).dispatcher(),
        )
    }
}
