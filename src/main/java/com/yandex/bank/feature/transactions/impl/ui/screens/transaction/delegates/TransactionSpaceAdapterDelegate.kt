/*
 * Builds the adapter delegate that shows a TransactionSpaceItem as a spacer view inflated from its
 * layout.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates

import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell
import zs.TransactionSpaceItem
import os.BankSdkItemTransactionSpacerBinding

/**
 * The empty block adds no bind step, so no item data ever reaches the view and its look comes only
 * from the layout.
 */
fun transactionSpaceAdapterDelegate() =
    adapterDelegateViewBinding<TransactionSpaceItem, SavingsCell, BankSdkItemTransactionSpacerBinding>(
    viewBinding = { layoutInflater, parent ->
        BankSdkItemTransactionSpacerBinding(layoutInflater.inflate(R.layout.bank_sdk_item_transaction_spacer, parent, false))
    }
    ) {
    }
