/*
 * Shows one fuel as a selectable filter chip. Its text is the fuel's marka and its selected state
 * mirrors the item. Taps report the bound Fuel rather than the whole item. The factory inflates
 * the chip layout, whose root must be a TextView for the cast in bind to hold.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import clicks.onClick as setClickListener
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.yandex.mobile.gasstations.R
import items.FuelItem as PriceFilterItem
import recycler.ListItem
import recycler.ViewHolder
import recycler.ViewHolderFactory

internal class PriceFilterViewHolder(
    view: View,
    onItemClick: (Fuel) -> Unit
) : ViewHolder<PriceFilterItem>(view) {

    private var currentModel: PriceFilterItem? = null

    init {
        view.setClickListener {
            // Passes only the fuel on, so the callback never sees the item's selected flag.
            currentModel?.let { onItemClick(it.fuel) }
        }
    }

    override fun bind(model: PriceFilterItem) {
        currentModel = model
        // This is set on every bind, so a recycled chip never keeps the previous item's selection.
        itemView.isSelected = model.selected
        (itemView as TextView).text = model.fuel.marka
    }

    class PriceFilterFactory(
        inflater: LayoutInflater,
        private val onItemClick: (Fuel) -> Unit
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ViewHolder<out ListItem> {
            return PriceFilterViewHolder(
                layoutInflater.inflate(R.layout.tanker_item_price_filter, parent, false),
                onItemClick
            )
        }
    }
}
