/*
 * A recycler row that shows the taxi driver's last orders as one text row each, plus a button to
 * the full history. The Factory inflates the row's layout and hands onHistoryClick to the holder
 * as onAdapterAction. A tap on the history button goes through a LastOrdersAdapterAction, which
 * calls that callback.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import homeitems.OrdersItem
import recycler.BaseViewHolder
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** The taxi driver's last orders, a line each, and the way to the whole history ([onAdapterAction]). */
internal class TaximeterHomeLastOrdersViewHolder(view: View, val onAdapterAction: () -> Unit) : BaseViewHolder<OrdersItem>(view) {

    init {
        view.findViewById<View>(R.id.historyAllBtn).setOnClickListener { LastOrdersAdapterAction(this).invoke() }
    }

    override fun bind(model: OrdersItem) {
        val list = itemView.findViewById<LinearLayout>(R.id.ordersList)
        // A recycled holder is bound again for each item, so the old rows are cleared first;
        // without this the rows would pile up.
        list.removeAllViews()
        // listOfNotNull drops null fields, so an order with station A, no fuel name and sum 500
        // reads "A · 500".
        model.orders.forEach { order ->
            list.addView(TextView(context).apply { text = listOfNotNull(order.stationName, order.fuelName, order.sum).joinToString(" · ") })
        }
    }

    class Factory(inflater: LayoutInflater, private val onHistoryClick: () -> Unit) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) = TaximeterHomeLastOrdersViewHolder(
            layoutInflater.inflate(R.layout.tanker_item_taximeter_home_orders, parent, false), onHistoryClick
        )
    }
}

/** Callback handed to the last-orders adapter; forwards to the holder's action. */
internal class LastOrdersAdapterAction(
    private val holder: TaximeterHomeLastOrdersViewHolder
) : () -> Unit {

    override fun invoke() {
        holder.onAdapterAction.invoke()
    }
}
