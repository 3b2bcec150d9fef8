/*
 * Builds a list adapter delegate that renders each TransactionActionViewItem in a SavingsCell list
 * as one ItemListView row with the action's title and icon, and passes the bound item to onClick
 * when the row is tapped.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.widgets.common.ItemListView
import databinding.ItemTransactionActionBinding
import model.SavingsCell
import ru.yandex.mobile.gasstations.R
import viewitems.TransactionActionViewItem

internal fun transactionActionsAdapterDelegate(
    onClick: (TransactionActionViewItem) -> Unit,
): AdapterDelegate<List<SavingsCell>> {
    return adapterDelegateViewBinding<TransactionActionViewItem, SavingsCell, ItemTransactionActionBinding>(
        viewBinding = { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_transaction_action, parent, false) as ItemListView
            ItemTransactionActionBinding(view, view)
        },
    ) {
        bind {
            binding.title.setTitle(item.title)
            binding.title.setIcon(item.icon)
            // The listener is set again on every bind so that a recycled row reports the item it
            // currently shows.
            binding.title.setOnClickListener { onClick(item) }
        }
    }
}
