/*
 * Sets up a transaction group header row. The factory passes an inflater for
 * ItemTransactionGroupBinding and a check that accepts only TransactionGroupViewItem. The block
 * registered with e0 sets the title and the expand indicator from f0().
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates

import ai.c_2
import android.view.LayoutInflater
import bi.b_2
import click.GroupClickListener
import com.yandex.bank.core.utils.ext.view.hide
import com.yandex.bank.core.utils.ext.view.show
import databinding.ItemTransactionGroupBinding
import group.TransactionGroupViewItem
import model.ListItem
import ru.yandex.mobile.gasstations.R

fun transactionGroupAdapterDelegateImpl(
    onClick: () -> Unit
): c_2<List<ListItem>> = b_2<TransactionGroupViewItem, ListItem, ItemTransactionGroupBinding>(
    { inflater, parent -> ItemTransactionGroupBinding.inflate(inflater, parent, false) },
    { item, _, _ -> item is TransactionGroupViewItem },
    {
        e0 {
            o0.title.text = f0().title
            // Non-expandable groups hide the indicator and get no new listener. Expandable groups
            // show an up arrow when expanded and a down arrow when collapsed, and a click calls
            // onClick without item data.
            if (f0().expandable) {
                o0.iconIndicator.setOnClickListener(GroupClickListener(onClick))
                if (f0().expanded) {
                    o0.iconIndicator.setImageResource(R.drawable.bank_sdk_ic_arrow_short_top)
                } else {
                    o0.iconIndicator.setImageResource(R.drawable.bank_sdk_ic_arrow_short_bottom)
                }
                o0.iconIndicator.show()
            } else {
                o0.iconIndicator.hide()
            }
        }
    },
    { parent -> LayoutInflater.from(parent.context) }
)
