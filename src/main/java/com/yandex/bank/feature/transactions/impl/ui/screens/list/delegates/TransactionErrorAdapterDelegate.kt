/*
 * Builds the adapter delegate for TransactionErrorItem rows in a Banner list. It inflates the
 * error row and calls onClick when the row's refresh button is tapped.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import databinding.BankSdkItemTransactionErrorBinding
import listitem.Banner
import transactionitems.TransactionErrorItem

internal fun transactionErrorAdapterDelegateImpl(
    onClick: () -> Unit
): AdapterDelegate<List<Banner>> {
    return adapterDelegateViewBinding<TransactionErrorItem, Banner, BankSdkItemTransactionErrorBinding>(
        { inflater, parent -> BankSdkItemTransactionErrorBinding.inflate(inflater, parent, false) }
    ) {
        bind {
            // Set on every bind, so a recycled row always calls the current onClick.
            binding.refreshButton.setOnClickListener { onClick() }
        }
    }
}
