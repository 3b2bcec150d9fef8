/*
 * Builds the adapter delegate that shows TransactionLoaderItem rows in a Banner list with the
 * loader layout. Its bind block is empty because the row shows no item data.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import databinding.BankSdkItemTransactionLoaderBinding
import listitem.Banner
import transactionitems.TransactionLoaderItem

internal fun transactionLoaderAdapterDelegateImpl(
): AdapterDelegate<List<Banner>> {
    return adapterDelegateViewBinding<TransactionLoaderItem, Banner, BankSdkItemTransactionLoaderBinding>(
        { inflater, parent -> BankSdkItemTransactionLoaderBinding.inflate(inflater, parent, false) }
    ) { }
}
