/*
 * Shows one fuel price offer in the same layout that car wash offers use. Init sets the click, the
 * total-cost strike-through and the arrow visibility once. Bind fills the cost and fuel name,
 * looking the views up directly on every call. The bound price item is stored last and handed to
 * the callback on tap.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import clicks.onClick as setOnClick
import items.FuelOfferItem
import pricing.formatPrice
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.FuelPriceItem
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.strikeThrough
import ru.yandex.mobile.gasstations.R

class FuelOfferViewHolder(
        view: View,
        arrowVisible: Boolean,
        onOfferClick: (FuelPriceItem) -> Unit,
) : BaseViewHolder<FuelOfferItem>(view) {

    private var priceItem: FuelPriceItem? = null

    init {
        view.setOnClick {
            priceItem?.let(onOfferClick)
        }
        val totalCostTv = view.findViewById<TextView>(R.id.totalCostTv)
        totalCostTv.paintFlags = totalCostTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        val nextArrow = view.findViewById<AppCompatImageView>(R.id.arrowNextIv)
        nextArrow.setVisible(arrowVisible)
    }

    override fun bind(model: FuelOfferItem) {
        val priceItem = model.priceItem

        val costTv = itemView.findViewById<TextView>(R.id.costTv)
        // A null cost clears the text; otherwise the cost is formatted with false and the item's
        // showCurrency flag.
        costTv.text = priceItem.cost?.formatPrice(false, model.showCurrency)

        // With no fuel, the title keeps whatever text the reused row showed before.
        priceItem.fuel?.let {
            itemView.findViewById<TextView>(R.id.titleTv).text = it.fullName
        }

        val totalCost = itemView.findViewById<TextView>(R.id.totalCostTv)
        totalCost.strikeThrough()

        // Stored after the views are filled; taps before the first bind pass nothing.
        this.priceItem = priceItem
    }

    class Factory(
            layoutInflater: LayoutInflater,
            private val arrowVisible: Boolean = true,
            private val onOfferClick: (FuelPriceItem) -> Unit = {},
    ) : ViewHolderFactory(layoutInflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            val view = layoutInflater.inflate(R.layout.tanker_item_fuel_offer, parent, false)
            return FuelOfferViewHolder(view, arrowVisible, onOfferClick)
        }
    }
}
