/*
 * Builds the native UI payment interactor from the same two dependencies as its in-app
 * counterpart, resolved in the same way.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.NativeUIPaymentInteractor
import kl0.PaymentNativeClient
import org.koin.core.parameter.ParametersHolder as InstanceParameters
import org.koin.core.scope.Scope
import unnamed.InstanceResolver
import vl0.PaymentInteractor

internal object NativeUIPaymentInteractorFactory : Function2<Scope, InstanceParameters, Any> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): Any {
        // The native client comes through InstanceResolver and is then cast, so a resolved object
        // of another type makes creation fail with a cast error.
        return NativeUIPaymentInteractor(
            nativeClient = InstanceResolver.resolve(
                scope, "\$this\$scoped", parameters, "it", PaymentNativeClient::class.java, null, null
            ) as PaymentNativeClient,
            paymentInteractor = scope.get<PaymentInteractor>(PaymentInteractor::class, null, null),
        )
    }
}
