package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.card.domain.PaymentCardSelectorImpl
import org.koin.core.scope.Scope
import parameters.InstanceParameters

/**
 * Builds PaymentCardSelectorImpl; its three dependencies are resolved from the scope in argument
 * order, left to right.
 */
internal class PaymentCardSelectorFactory : Function2<Scope, InstanceParameters, PaymentCardSelectorImpl> {
    override fun invoke(scope: Scope, parameters: InstanceParameters) = PaymentCardSelectorImpl(
        paymentKitFacadeProvider = scope.get(),
        resultManager = scope.get(),
        paymentInteractor = scope.get(),
    )
}
