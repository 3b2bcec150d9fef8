package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorInAppPaymentInteractorImpl
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder as InstanceParameters

/**
 * Mirrors the native factory: the pay SDK dependency and the logger are resolved from the scope, each
 * by its declared constructor type.
 */
internal class TarifficatorInAppPaymentInteractorFactory :
    Function2<Scope, InstanceParameters, TarifficatorInAppPaymentInteractorImpl> {
    override fun invoke(scope: Scope, parameters: InstanceParameters): TarifficatorInAppPaymentInteractorImpl =
        TarifficatorInAppPaymentInteractorImpl(
            plusPayInternal = scope.get(),
            logger = scope.get(),
        )
}
