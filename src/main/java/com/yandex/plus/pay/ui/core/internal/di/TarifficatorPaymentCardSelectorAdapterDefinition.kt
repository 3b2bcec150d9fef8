/*
 * Assembles the card selector adapter for the tarifficator payment flow by combining the payment
 * method selector with payment flow and card-binding analytics.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorPaymentCardSelectorAdapter
import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics
import org.koin.core.scope.Scope
import methodselector.PaymentMethodSelector
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityBinder
import bindinganalytics.TarifficatorCardBindingAnalytics

/**
 * The ActivityBinder passed as contextHolder is the navigation package's type, not the rv0
 * ActivityBinder that other definitions here resolve.
 */
internal val TarifficatorPaymentCardSelectorAdapterDefinition = { scope: Scope, _: ParametersHolder ->
    TarifficatorPaymentCardSelectorAdapter(
        paymentMethodSelector = scope.get<PaymentMethodSelector>(),
        analytics = scope.get<PaymentFlowAnalytics>(),
        tarifficatorCardBindingAnalytics = scope.get<TarifficatorCardBindingAnalytics>(),
        contextHolder = scope.get<ActivityBinder>(),
    )
}
