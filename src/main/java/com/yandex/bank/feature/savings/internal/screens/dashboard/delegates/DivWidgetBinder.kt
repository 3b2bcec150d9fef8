/*
 * Wires a div cell's holder: the widget gets an action handler, data updates re-set the div, and
 * showing the cell reports its id.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import dashboarditems.DivItem
import divwidget.DivWidgetBinding
import viewholders.DelegateViewHolder

internal class DivWidgetBinder(
    private val actionHandler: (String, String) -> Boolean,
    private val onShow: (String) -> Unit
) : (DelegateViewHolder<DivItem, DivWidgetBinding>) -> Unit {
    override fun invoke(holder: DelegateViewHolder<DivItem, DivWidgetBinding>) {
        // Each wrapper keeps the holder and reads its item only when invoked.
        holder.binding.div.setActionHandler(DivActionHandler(actionHandler, holder))
        holder.observeData(DivDataUpdater(holder))
        holder.onShown(DivShowHandler(onShow, holder))
    }
}
