package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.card.domain.PaymentCardSelectorImpl
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.yandex.plus.core.analytics.logging.Logger

/**
 * Also registered as CardSelectionAdapter, so lookups of that type in the payment scope receive
 * this instance. Its three dependencies are resolved from the scope in argument order, left to
 * right.
 */
internal object PaymentCardSelectorFactory : Function2<Scope, ParametersHolder, PaymentCardSelectorImpl> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentCardSelectorImpl {
        return PaymentCardSelectorImpl(
            getPaymentKitFacade = scope.get(),
            activityResultManager = scope.get<PaymentActivityResultManager>(),
            logger = scope.get<Logger>(),
        )
    }
}
