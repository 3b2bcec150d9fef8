/*
 * Builds the tarifficator success coordinator from four interactors (upsale, family invite,
 * contact collection, partner-account linking), together with flow analytics, events analytics,
 * payment events and a logger. The dispatcher and trace creation come from a single
 * DispatchersProvider, as in the payment coordinator definition.
 */
package com.yandex.plus.pay.ui.core.internal.di

import ax0.UpsaleInteractor
import bx0.PlusPayUiFlagsProvider
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentEventsProvider
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinatorImpl
import org.koin.core.parameter.ParametersHolder
import com.yandex.plus.core.dispatchers.DispatchersProvider
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.scope.Scope
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.CollectContactsInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.FamilyInviteInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.LinkPartnerAccountInteractor
import com.yandex.plus.core.paytrace.PaymentTrace
import tarifficatoranalytics.TarifficatorEventsAnalytics

/**
 * A new trace is created from the current tag on each getCurrentTrace call. getPlusPayUIFlags is a
 * bound reference on the provider resolved once here, so the flags are read again on every
 * invocation instead of being captured at construction. The provider comes from bx0, not the
 * uiflags package used by the payment method selector.
 */
internal val TarifficatorSuccessCoordinatorDefinition = { scope: Scope, _: ParametersHolder ->
    val dispatchersProvider = scope.get<DispatchersProvider>()
    TarifficatorSuccessCoordinatorImpl(
        upsaleInteractor = scope.get<UpsaleInteractor>(),
        familyInviteInteractor = scope.get<FamilyInviteInteractor>(),
        collectContactsInteractor = scope.get<CollectContactsInteractor>(),
        linkPartnerAccountInteractor = scope.get<LinkPartnerAccountInteractor>(),
        flowAnalytics = scope.get<PaymentFlowAnalytics>(),
        eventsAnalytics = scope.get<TarifficatorEventsAnalytics>(),
        logger = scope.get<Logger>(),
        paymentEventsProvider = scope.get<PaymentEventsProvider>(),
        getCurrentTrace = { dispatchersProvider.tag().let { tag -> PaymentTrace.Factory.create(tag) } },
        getPlusPayUIFlags = scope.get<PlusPayUiFlagsProvider>()::getPlusPayUIFlags,
        dispatcher = dispatchersProvider.dispatcher(),
    )
}
