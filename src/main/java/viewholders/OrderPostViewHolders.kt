/*
 * Rows of the post-pay order list. The placeholder binds nothing. A balance row writes a title
 * string and the item's balance formatted with its currency symbol, then starts a slide-left
 * animation delayed by the item's animationDelay. The split-balance row reuses the balance row's
 * layout and binding and changes only the title string it passes up.
 */
package viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import format.formatWithCurrency
import orderitems.BalanceItem
import orderitems.PreloadItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

/** The placeholder row of the post-pay list. */
class PreloadViewHolder(view: View) : BaseViewHolder<PreloadItem>(view) {
    /**
     * The placeholder layout is static, so binding has nothing to set.
     */
    override fun bind(model: PreloadItem) = Unit

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) =
            PreloadViewHolder(layoutInflater.inflate(R.layout.tanker_item_order_post_preload, parent, false))
    }
}

/** A balance row: [title] and the sum, sliding in after the item's delay. */
open class BalanceViewHolder(view: View, private val title: Int) : BaseViewHolder<BalanceItem>(view) {
    override fun bind(model: BalanceItem) {
        itemView.findViewById<TextView>(R.id.titleTv).setText(title)
        itemView.findViewById<TextView>(R.id.valueTv).text = model.balance.formatWithCurrency(model.currencySymbol)
        // startOffset delays the start, so rows given growing delays slide in one after another;
        // the animation runs again on every bind.
        itemView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.tanker_slide_left).apply { startOffset = model.animationDelay })
    }

    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            BalanceViewHolder(layoutInflater.inflate(R.layout.tanker_item_order_post_balance, parent, false), R.string.tanker_station_balance)
    }
}

/** The balance left to pay in parts. */
class SplitBalanceViewHolder(view: View) : BalanceViewHolder(view, R.string.tanker_split_balance) {
    class Factory(inflater: LayoutInflater) : ViewHolderFactory(inflater) {
        /**
         * Same layout as the plain balance row; only the title differs.
         */
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            SplitBalanceViewHolder(layoutInflater.inflate(R.layout.tanker_item_order_post_balance, parent, false))
    }
}
