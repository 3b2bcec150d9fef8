/*
 * Builds the view-model factories of the transactions list and of one transaction's screen. Both
 * sit over a single repository, created with the component from the SDK's context, a Retrofit
 * TransactionsApi, a date parser and the remote config. Every view model made by one instance
 * shares that repository, and each gets the resolver both as an object and as its open function.
 */
package com.yandex.bank.sdk.di

import com.yandex.bank.feature.transactions.impl.data.TransactionsRepository
import com.yandex.bank.feature.transactions.impl.data.network.TransactionsApi
import com.yandex.bank.feature.transactions.impl.domain.interactors.TransactionsInteractor
import com.yandex.bank.feature.transactions.impl.ui.screens.list.TransactionsParams
import com.yandex.bank.feature.transactions.impl.ui.screens.list.TransactionsViewModel
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionInfoViewModel
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionScreenParams
import dateparsing.DateParser
import deeplinks.DeeplinkResolver
import transactionsstate.TransactionsViewStateMapper

/**
 * The transactions screens' graph (the list and a transaction's details): they load through the SDK's network; links in
 * them, and the support link of an error, open with [deeplinkResolver].
 */
internal class TransactionComponent(sdkComponent: SdkComponent, deeplinkResolver: DeeplinkResolver) {

    /**
     * Built once per component, so the two factories of one instance share it. NavigationFragment
     * makes a new component for each list or detail screen, so separate screens get separate
     * repositories.
     */
    private val repository = TransactionsRepository(
        sdkComponent.context,
        sdkComponent.retrofit.create(TransactionsApi::class.java),
        DateParser(),
        sdkComponent.remoteConfig
    )

    val divTransactionInfoViewModelFactory = object : DivTransactionInfoViewModel.Factory {
        // The resolver goes in twice: as the object itself and as a reference to its open method.
        override fun create(screenParams: DivTransactionScreenParams) =
            DivTransactionInfoViewModel(repository, deeplinkResolver, screenParams, deeplinkResolver::open)
    }

    val transactionsViewModelFactory = object : TransactionsViewModel.Factory {
        // Each list view model gets its own interactor, but all of them wrap the component's one
        // repository.
        override fun create(params: TransactionsParams) = TransactionsViewModel(
            params, TransactionsInteractor(repository), deeplinkResolver::open, deeplinkResolver, TransactionsViewStateMapper()
        )
    }
}
