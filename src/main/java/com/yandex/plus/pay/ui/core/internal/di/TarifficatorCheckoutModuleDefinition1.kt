package com.yandex.plus.pay.ui.core.internal.di

import d61.a_2
import hw0.CheckoutAnalytics
import org.koin.core.scope.Scope
import unnamed.PayUIEvgenAnalytics

internal object TarifficatorCheckoutModuleDefinition1 : Function2<Scope, a_2, CheckoutAnalytics> {
    /**
     * Every analytics event goes to the PayUIEvgenAnalytics resolved here, and params are ignored.
     */
    override fun invoke(it: Scope, params: a_2): CheckoutAnalytics = CheckoutAnalytics(dispatch = it.get<PayUIEvgenAnalytics>())
}
