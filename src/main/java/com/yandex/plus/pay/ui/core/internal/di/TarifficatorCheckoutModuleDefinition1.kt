/*
 * Builds checkout analytics that dispatch through PayUIEvgenAnalytics. That binding is a factory,
 * so each CheckoutAnalytics gets its own instance.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.parameter.ParametersHolder
import hw0.CheckoutAnalytics
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics

internal object TarifficatorCheckoutModuleDefinition1 : Function2<Scope, ParametersHolder, CheckoutAnalytics> {
    override fun invoke(it: Scope, params: ParametersHolder): CheckoutAnalytics = CheckoutAnalytics(dispatch = it.get<PayUIEvgenAnalytics>())
}
