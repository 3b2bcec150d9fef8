/*
 * Holds the post-order info row, which forwards taps on its prices component to onPricesClick and
 * shows or hides the divider and the prices component together from one flag. The slide-left
 * animation is attached once, when the holder is created, rather than on each bind. The factory
 * inflates the layout that must contain both ids.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import clicks.onClick as setClickListener
import ru.elranor.ui.ListItemComponent
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import orderitems.OrderPostInfoItem
import recycler.ListItem
import recycler.ViewHolder
import recycler.ViewHolderFactory

class OrderPostInfoViewHolder(
    view: View,
    onPricesClick: () -> Unit
) : ViewHolder<OrderPostInfoItem>(view) {

    init {
        view.findViewById<ListItemComponent>(R.id.tankerPricesComponent).setClickListener {
            onPricesClick()
        }
        view.animation = AnimationUtils.loadAnimation(context, R.anim.tanker_slide_left)
    }

    override fun bind(model: OrderPostInfoItem) {
        // Both views follow showDivider, so when it is false the prices entry is hidden along with
        // the divider. The views are looked up again on every bind instead of being cached.
        itemView.findViewById<View>(R.id.tankerDivider).setVisible(model.showDivider)
        itemView.findViewById<ListItemComponent>(R.id.tankerPricesComponent).setVisible(model.showDivider)
    }

    class OrderPostInfoFactory(
        inflater: LayoutInflater,
        private val onPricesClick: () -> Unit
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ViewHolder<out ListItem> {
            return OrderPostInfoViewHolder(
                layoutInflater.inflate(R.layout.tanker_item_order_post_info, parent, false),
                onPricesClick
            )
        }
    }
}
