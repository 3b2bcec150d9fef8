/*
 * Shows one car wash price offer as a row. The factory inflates the fuel-offer layout with the
 * arrow visible. Init sets the click, the total-cost strike-through and the arrow once. Bind fills
 * the cost and title from the item's price and remembers that price. A tap passes the last bound
 * price to the callback, so nothing is sent before the first bind.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import clicks.onClick as setOnClick
import items.CarWashItem
import pricing.formatPrice
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.CarWash
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.strikeThrough
import ru.yandex.mobile.gasstations.R

class CarWashViewHolder(
    view: View,
    arrowVisible: Boolean,
    onOfferClick: (CarWash.Price) -> Unit,
) : BaseViewHolder<CarWashItem>(view) {

    /**
     * Set in bind and read by the click listener, which does nothing while this is null.
     */
    private var price: CarWash.Price? = null

    /**
     * Per-holder lookup cache keyed by view id, filled lazily by findCachedView.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    init {
        view.setOnClick { price?.let(onOfferClick) }
        val totalCostTv = view.findViewById<TextView>(R.id.totalCostTv)
        totalCostTv.paintFlags = totalCostTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        val nextArrow = view.findViewById<AppCompatImageView>(R.id.arrowNextIv)
        nextArrow.setVisible(arrowVisible)
    }

    override fun bind(model: CarWashItem) {
        price = model.price

        val costTv = findCachedView<TextView>(R.id.costTv)
        // A null price or null cost clears the cost text; otherwise formatPrice gets false and the
        // item's showCurrency flag.
        costTv.text = price?.cost?.formatPrice(false, model.showCurrency)

        val descriptionTv = findCachedView<TextView>(R.id.titleTv)
        // A null or blank description clears the title text.
        descriptionTv.text = price?.description?.takeIf { it.isNotBlank() }

        val totalCost = findCachedView<TextView>(R.id.totalCostTv)
        totalCost.strikeThrough()
    }

    // Looks the view up in the container once and keeps it by id
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        // An id that is not found is not cached, so later calls look it up again.
        if (view == null) {
            view = containerView?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    class CarWashFactory(
        layoutInflater: LayoutInflater,
        private val onOfferClick: (CarWash.Price) -> Unit,
    ) : ViewHolderFactory(layoutInflater) {
        /**
         * Fixed to true, so car wash rows always show the next arrow.
         */
        private val arrowVisible = true

        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            val view = layoutInflater.inflate(R.layout.tanker_item_fuel_offer, parent, false)
            return CarWashViewHolder(view, arrowVisible, onOfferClick)
        }
    }
}
