/*
 * Wires the dashboard screen. A transactions interactor is built over a repository on the SDK's
 * Retrofit instance, context, date parser and remote config, and it gets its agreement from the
 * SDK's agreements repository. A factory wraps that interactor once for each DashboardStateStore.
 * One DashboardFragment is created with the component, and its view model combines the SDK's
 * balance interactor, that factory and the deeplink resolver.
 */
package com.yandex.bank.sdk.di

import com.yandex.bank.feature.transactions.impl.data.TransactionsRepository
import com.yandex.bank.feature.transactions.impl.data.network.TransactionsApi
import com.yandex.bank.feature.transactions.impl.domain.interactors.GetDivTransactionsInteractorImpl
import com.yandex.bank.sdk.di.modules.features.TransactionsAgreementProvider
import com.yandex.bank.sdk.screens.dashboard.domain.interactors.DashboardDivTransactionsInteractor
import com.yandex.bank.sdk.screens.dashboard.presentation.DashboardFragment
import com.yandex.bank.sdk.screens.dashboard.presentation.DashboardViewModel
import dashboardstate.DashboardStateStore
import dateparsing.DateParser
import deeplinks.DeeplinkResolver

/** The dashboard's graph: the balance and the default account's transactions as divs; their links open with [deeplinkResolver]. */
internal class DashboardComponent(sdkComponent: SdkComponent, deeplinkResolver: DeeplinkResolver) {

    private val divTransactionsInteractor = GetDivTransactionsInteractorImpl(
        TransactionsRepository(sdkComponent.context, sdkComponent.retrofit.create(TransactionsApi::class.java), DateParser(), sdkComponent.remoteConfig),
        TransactionsAgreementProvider(sdkComponent.agreementsRepository)
    )

    /**
     * Building waits until the view model hands over its state store, so each store gets its own
     * DashboardDivTransactionsInteractor, while all of them share the one
     * divTransactionsInteractor above.
     */
    private val transactionsInteractorFactory = object : DashboardDivTransactionsInteractor.Factory {
        override fun create(delegate: DashboardStateStore) =
            DashboardDivTransactionsInteractor(delegate, divTransactionsInteractor, sdkComponent.remoteConfig)
    }

    /**
     * The fragment instance lives as long as the component; its factory builds a new
     * DashboardViewModel on each create call.
     */
    val fragment = DashboardFragment(object : DashboardViewModel.Factory {
        override fun create() = DashboardViewModel(sdkComponent.getBalanceInteractor, transactionsInteractorFactory, deeplinkResolver)
    })
}
