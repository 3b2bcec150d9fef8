/*
 * Builds the analytics reporters for the tarifficator payment flow, each created lazily on first
 * access and kept for the module's lifetime. Every reporter shares one EvgenOffersAnalytics
 * instance, so the first reporter touched also creates it. Only the offers-fetching reporter gets
 * more than that shared instance: it also receives the payments client, the environment and a
 * lookup that reads from offersProvider.
 */
package com.yandex.plus.pay.internal.di

import com.yandex.plus.pay.common.internal.featureflags.PlusPayFlags

import in0.AlternativeDwhParams

import lu0.TarifficatorCardBindingAnalytics
import lu0.TarifficatorCheckoutAnalytics
import lu0.TarifficatorErrorAnalytics
import tarifficatoranalytics.TarifficatorEventsAnalytics
import lu0.TarifficatorOffersFetchingAnalytics
import lu0.TarifficatorPaymentAnalytics
import lu0.TarifficatorSuccessAnalytics
import lu0.TarifficatorUpsaleAnalytics
import lu0.TarifficatorUpsalesFetchingAnalytics

import mu0.PlusPayDependencies

import nt0.UserSession

import unnamed.EvgenOffersAnalytics

internal class PlusPayDwhAnalyticsModule(
    private val dependencies: PlusPayDependencies,
    private val config: PlusPayInternalConfig,
    private val offersProvider: () -> AlternativeDwhParams,
    private val flagsProvider: () -> PlusPayFlags,
    private val userSession: UserSession?,
) {

    /**
     * By default, Kotlin's lazy is synchronized, so concurrent first accesses from different
     * reporters still produce a single shared instance.
     */
    private val evgenOffersAnalytics by lazy {
        // Each provider and the tracker receive this module, not copies of its values, so they can
        // read its state at the moment an event is sent.
        EvgenOffersAnalytics(
            globalParamsProvider = EvgenGlobalParamsProvider(this),
            platformParamsProvider = EvgenPlatformParamsProvider(this),
            eventTracker = EvgenEventTracker(this),
        )
    }

    /**
     * The lookup is a lambda, so offersProvider is called each time the lookup runs, not once at
     * construction. That way the reporter sees whatever offers result is current when it reports.
     */
    val tarifficatorOffersFetchingAnalytics by lazy {
        TarifficatorOffersFetchingAnalytics(
            offersAnalytics = evgenOffersAnalytics,
            offersFetchingResultLookup = { offersProvider().offersFetchingResultLookup },
            paymentsClient = dependencies.paymentsClient,
            environment = dependencies.environment,
        )
    }

    val tarifficatorEventsAnalytics by lazy {
        TarifficatorEventsAnalytics(
            offersAnalytics = evgenOffersAnalytics,
        )
    }

    val tarifficatorCheckoutAnalytics by lazy {
        TarifficatorCheckoutAnalytics(
            offersAnalytics = evgenOffersAnalytics
        )
    }

    val tarifficatorCardBindingAnalytics by lazy {
        TarifficatorCardBindingAnalytics(
            offersAnalytics = evgenOffersAnalytics,
        )
    }

    val tarifficatorPaymentAnalytics by lazy {
        TarifficatorPaymentAnalytics(
            offersAnalytics = evgenOffersAnalytics
        )
    }

    val tarifficatorUpsalesFetchingAnalytics by lazy {
        TarifficatorUpsalesFetchingAnalytics(
            offersAnalytics = evgenOffersAnalytics,
        )
    }

    val tarifficatorUpsaleAnalytics by lazy {
        TarifficatorUpsaleAnalytics(
            offersAnalytics = evgenOffersAnalytics
        )
    }

    val tarifficatorSuccessAnalytics by lazy {
        TarifficatorSuccessAnalytics(
            offersAnalytics = evgenOffersAnalytics
        )
    }

    val tarifficatorErrorAnalytics by lazy {
        TarifficatorErrorAnalytics(
            offersAnalytics = evgenOffersAnalytics
        )
    }
}
