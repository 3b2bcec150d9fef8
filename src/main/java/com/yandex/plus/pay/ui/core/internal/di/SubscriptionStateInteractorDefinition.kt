/*
 * Koin definition that builds SubscriptionStateInteractorImpl from the FlowContextRepository,
 * PayUIEvgenAnalytics and the PlusPayFeatures resolved from the scope.
 */
package com.yandex.plus.pay.ui.core.internal.di

import features.PlusPayFeatures
import flowcontext.FlowContextRepository
import org.koin.core.definition.Definition
import subscriptionstate.SubscriptionStateInteractorImpl
import unnamed.PayUIEvgenAnalytics

internal val SubscriptionStateInteractorDefinition: Definition<SubscriptionStateInteractorImpl> = {
    SubscriptionStateInteractorImpl(
        get<FlowContextRepository>(),
        get<PayUIEvgenAnalytics>(),
        get<PlusPayFeatures>()
    )
}
