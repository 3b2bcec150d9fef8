/*
 * Registers, for each no-account cell holder, a data observer that fills the cell's view from its
 * item and forwards button clicks to clickListener.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import actions.NoAccountAction
import com.yandex.bank.feature.savings.internal.entities.CellType
import com.yandex.bank.feature.savings.internal.entities.SavingProductType
import dashboarditems.NoAccountItem
import noaccountbinding.NoAccountBinding
import viewholders.DelegateViewHolder

internal class NoAccountCellBinder(
    private val clickListener: (NoAccountAction, CellType, SavingProductType) -> Unit
) : (DelegateViewHolder<NoAccountItem, NoAccountBinding>) -> Unit {
    override fun invoke(holder: DelegateViewHolder<NoAccountItem, NoAccountBinding>) {
        // Content is set by the observer, not here, so it follows the holder's item whenever the
        // observer runs.
        holder.observeData(NoAccountDataBinder(holder, clickListener))
    }
}
