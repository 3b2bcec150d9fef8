/*
 * Shows a taxi debt row with a title and a debt sum, inflated from the corp debt layout. The
 * factory supplies the holder's click callback itself, so callers of the factory can't pass one
 * in. Each bind stores the item that the click handler hands on.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import clicks.onClick
import items.TaxiDebtItem
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

internal class TaxiDebtViewHolder(
    view: View,
    onItemClick: (TaxiDebtItem) -> Unit
) : ListItemViewHolder<TaxiDebtItem>(view) {

    /**
     * The factory takes only the inflater, unlike the other factories in this package.
     */
    class Factory(
        inflater: LayoutInflater,
    ) : ViewHolderFactory(inflater) {

        // Item clicks do nothing
        private val onItemClick: (TaxiDebtItem) -> Unit = {}

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return TaxiDebtViewHolder(
                view = layoutInflater.inflate(R.layout.tanker_item_corp_debt, parent, false),
                onItemClick = onItemClick
            )
        }
    }

    /**
     * Both views are looked up once, when the holder is created, and reused on every bind.
     */
    private val titleView: TextView = view.findViewById(R.id.titleTv)
    private val debtSumView: TextView = view.findViewById(R.id.debtSumTv)
    private var item: TaxiDebtItem? = null

    init {
        itemView.onClick {
            // Before the first bind, item is null and a click does nothing.
            item?.let(onItemClick)
        }
    }

    override fun bind(model: TaxiDebtItem) {
        item = model
        titleView.text = model.title
        debtSumView.text = model.debtSum
    }
}
