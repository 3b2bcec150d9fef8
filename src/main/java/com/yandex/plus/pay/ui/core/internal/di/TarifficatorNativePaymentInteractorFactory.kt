/*
 * Creates the native tarifficator payment interactor for Koin, resolving the plusPayInternal
 * dependency and the logger from the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorNativePaymentInteractorImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as InstanceParameters

internal class TarifficatorNativePaymentInteractorFactory :
    Function2<Scope, InstanceParameters, TarifficatorNativePaymentInteractorImpl> {
    /**
     * Each call yields a fresh interactor, and both arguments are resolved by their constructor
     * types while the instance parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: InstanceParameters): TarifficatorNativePaymentInteractorImpl =
        TarifficatorNativePaymentInteractorImpl(
            plusPayInternal = scope.get(),
            logger = scope.get(),
        )
}
