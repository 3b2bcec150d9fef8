package com.yandex.bank.sdk.di

import com.yandex.bank.feature.transactions.impl.data.TransactionsRepository
import com.yandex.bank.feature.transactions.impl.data.network.TransactionsApi
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionInfoViewModel
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionScreenParams
import dateparsing.DateParser
import deeplinks.DeeplinkResolver

/**
 * The transaction details screen's graph: the details load through the SDK's network; links in
 * them, and the support link of an error, open with [deeplinkResolver].
 */
internal class TransactionComponent(sdkComponent: SdkComponent, deeplinkResolver: DeeplinkResolver) {

    private val repository = TransactionsRepository(
        sdkComponent.context,
        sdkComponent.retrofit.create(TransactionsApi::class.java),
        DateParser(),
        sdkComponent.remoteConfig
    )

    val divTransactionInfoViewModelFactory = object : DivTransactionInfoViewModel.Factory {
        override fun create(screenParams: DivTransactionScreenParams) =
            DivTransactionInfoViewModel(repository, deeplinkResolver, screenParams, deeplinkResolver::open)
    }
}
