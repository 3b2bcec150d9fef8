/*
 * Re-applies the holder's current div to its widget when the holder reports new data.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import dashboarditems.DivItem
import divwidget.DivWidgetBinding
import viewholders.DelegateViewHolder

internal class DivDataUpdater(
    private val holder: DelegateViewHolder<DivItem, DivWidgetBinding>
) : (List<Any>) -> Unit {
    override fun invoke(data: List<Any>) {
        // The data list is ignored, and the div comes from holder.item.
        holder.binding.div.setData(holder.item.div)
    }
}
