/*
 * Builds a delegate that shows a RecentTransactionsViewItem as a titled block holding a nested
 * list of transactions. The nested adapter is created once per view holder and attached to the
 * recentTransactions view. It uses RecentTransactionsDiffCallback in its differ config. Each bind
 * only sets the title and click listeners, then hands item.transactions to that adapter.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates

import ai.AsyncListDifferDelegationAdapter
import androidx.recyclerview.widget.AsyncDifferConfig
import bi.adapterDelegateViewBinding
import com.yandex.bank.core.utils.text.getString
import com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem.TransactionViewItem
import os.BankSdkRecentTransactionsBinding
import vs.RecentTransactionsViewItem
import com.yandex.bank.feature.savings.internal.screens.dashboard.RecentTransactionsDiffCallback
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell

internal fun recentTransactionsAdapterDelegateImpl(
    onTitleClick: () -> Unit,
    onTransactionClick: (item: TransactionViewItem) -> Unit
) = adapterDelegateViewBinding<RecentTransactionsViewItem, SavingsCell, BankSdkRecentTransactionsBinding>(
    viewBinding = { inflater, parent -> BankSdkRecentTransactionsBinding.inflate(inflater, parent, false) },
    block = {
        val recentTransactionsAdapter = AsyncListDifferDelegationAdapter(
            AsyncDifferConfig.Builder(RecentTransactionsDiffCallback).build(),
            transactionsAdapterDelegate(
                horizontalPadding = TransactionsHorizontalPadding.Widget,
                onClickAction = onTransactionClick
            )
        )
        binding.recentTransactions.adapter = recentTransactionsAdapter
        bind {
            binding.title.text = item.title.getString(context)
            // Both the title and the arrow call onTitleClick; their listeners are set again on
            // every bind.
            binding.title.setOnClickListener {
                onTitleClick()
            }
            binding.arrow.setOnClickListener {
                onTitleClick()
            }
            recentTransactionsAdapter.items = item.transactions
        }
    }
)
