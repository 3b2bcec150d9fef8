package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.card.domain.PaymentMethodSelectorImpl
import uiflags.PlusPayUiFlagsProvider
import org.koin.core.parameter.ParametersHolder
import paymentmethods.PaymentMethodsFacade
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope

/**
 * Flags are passed as a bound reference, not a value. The provider is resolved once here, but
 * the flags are read again on every call.
 */
internal object PaymentMethodSelectorDefinition : Function2<Scope, ParametersHolder, PaymentMethodSelectorImpl> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) =
        PaymentMethodSelectorImpl(
            paymentMethodsFacade = scope.get<PaymentMethodsFacade>(),
            logger = scope.get<Logger>(),
            flagsProvider = scope.get<PlusPayUiFlagsProvider>()::flags,
        )
}
