/*
 * Reports that a div cell was shown by passing the id of the holder's current div to onShow.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import dashboarditems.DivItem
import divwidget.DivWidgetBinding
import viewholders.DelegateViewHolder

internal class DivShowHandler(
    private val onShow: (String) -> Unit,
    private val holder: DelegateViewHolder<DivItem, DivWidgetBinding>
) : () -> Unit {
    override fun invoke() {
        onShow.invoke(holder.item.div.id)
    }
}
