/*
 * Koin definition that builds a CheckoutAnalyticsInteractorImpl from the FlowContextRepository and
 * PayUIEvgenAnalytics resolved from the same scope, passed in constructor order.
 */
package com.yandex.plus.pay.ui.core.internal.di

import flowcontext.FlowContextRepository
import org.koin.core.definition.Definition
import screeninteractors.CheckoutAnalyticsInteractorImpl
import unnamed.PayUIEvgenAnalytics

internal val CheckoutAnalyticsInteractorDefinition: Definition<CheckoutAnalyticsInteractorImpl> = {
    CheckoutAnalyticsInteractorImpl(
        get<FlowContextRepository>(),
        get<PayUIEvgenAnalytics>()
    )
}
