/*
 * Turns a div cell's Uri action into a call of the shared handler with the div id.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import android.net.Uri
import dashboarditems.DivItem
import divwidget.DivWidgetBinding
import viewholders.DelegateViewHolder

internal class DivActionHandler(
    private val actionHandler: (String, String) -> Boolean,
    private val holder: DelegateViewHolder<DivItem, DivWidgetBinding>
) : (Uri) -> Boolean {
    /**
     * Reads the id from holder.item on each call, not at construction.
     */
    override fun invoke(uri: Uri): Boolean =
        actionHandler.invoke(holder.item.div.id, uri.toString())
}
