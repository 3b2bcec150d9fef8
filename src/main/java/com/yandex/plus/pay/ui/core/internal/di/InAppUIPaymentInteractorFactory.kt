/*
 * Builds the in-app UI payment interactor for the payment scope from the native payment client and
 * the payment interactor.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.InAppUIPaymentInteractor
import kl0.PaymentNativeClient
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import org.koin.core.scope.Scope
import unnamed.InstanceResolver
import vl0.PaymentInteractor

/**
 * Returns Any, so only the type this factory is registered under decides what lookups receive.
 */
internal object InAppUIPaymentInteractorFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any {
        return InAppUIPaymentInteractor(
            nativeClient = InstanceResolver.resolve(
                scope, "\$this\$scoped", parameters, "it", PaymentNativeClient::class.java, null, null
            ) as PaymentNativeClient,
            paymentInteractor = scope.get<PaymentInteractor>(PaymentInteractor::class, null, null),
        )
    }
}
