/*
 * Builds the adapter delegate for a TransactionInfoHeaderItem in a SavingsCell list. The layout
 * root is itself a TextView, so the binding needs no child lookup. Each bind only sets the header
 * text and the accessibility flag.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates

import android.view.View
import android.widget.TextView
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell
import zs.TransactionInfoHeaderItem
import os.BankSdkItemTransactionInfoHeaderBinding

fun transactionInfoHeaderAdapterDelegate() =
    adapterDelegateViewBinding<TransactionInfoHeaderItem, SavingsCell, BankSdkItemTransactionInfoHeaderBinding>(
        viewBinding = { layoutInflater, parent ->
            (layoutInflater.inflate(
                R.layout.bank_sdk_item_transaction_info_header,
                parent,
                false
            ) as TextView).let {
                // The same TextView is passed as both the binding root and infoHeaderTitle.
                BankSdkItemTransactionInfoHeaderBinding(it, it)
            }
        }
    ) {
        bind {
            with(binding) {
                // Set again on every bind so that accessibility services treat the header as
                // important.
                root.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                infoHeaderTitle.text = item.title
            }
        }
    }
