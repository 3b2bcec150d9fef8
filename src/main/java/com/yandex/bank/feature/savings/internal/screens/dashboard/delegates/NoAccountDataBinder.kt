/*
 * Fills a no-account cell from the holder's current item by copying six item fields into a view
 * state, binding it and then setting the click listener.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import actions.NoAccountAction
import com.yandex.bank.feature.savings.internal.entities.CellType
import com.yandex.bank.feature.savings.internal.entities.SavingProductType
import com.yandex.bank.feature.savings.internal.views.BankSavingsNoAccountsView
import dashboarditems.NoAccountItem
import noaccountbinding.NoAccountBinding
import viewholders.DelegateViewHolder

internal class NoAccountDataBinder(
    private val holder: DelegateViewHolder<NoAccountItem, NoAccountBinding>,
    private val clickListener: (NoAccountAction, CellType, SavingProductType) -> Unit
) : (List<Any>) -> Unit {
    /**
     * The data list is not read, and all values come from holder.item.
     */
    override fun invoke(data: List<Any>) {
        val item = holder.item
        // The arguments are positional, so reordering them changes which item field the view gets
        // in each slot.
        holder.binding.noAccountsView.bind(
            BankSavingsNoAccountsView.NoAccountViewState(
                item.icon,
                item.title,
                item.subtitle,
                item.buttonText,
                item.actionType,
                item.productType
            )
        )
        // The listener is set again on every call and receives the action, cell type and product
        // type.
        holder.binding.noAccountsView.setActionListener(clickListener)
    }
}
