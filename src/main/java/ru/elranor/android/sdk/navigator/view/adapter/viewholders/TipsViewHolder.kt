/*
 * Shows one tip option as a Button, inflated from one of two layouts depending on which factory
 * created the holder. Both layouts share the same binding. The holder stores the bound Tips for
 * its click listener and mirrors the item's checked flag in the button's activated state. Text
 * size and width are chosen by whether the tip's value is positive.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import clicks.onClick as setClickListener
import dimens.getDimensionPx
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import items.CheckableTipItem
import metrics.density
import ru.elranor.android.sdk.navigator.models.data.Tips
import ru.yandex.mobile.gasstations.R

internal class TipsViewHolder(
    view: View,
    private val onItemClick: (Tips) -> Unit
) : ListItemViewHolder<ListItem>(view) {

    class TipsFactory(
        layoutInflater: LayoutInflater,
        private val onItemClick: (Tips) -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> = TipsViewHolder(
            layoutInflater.inflate(R.layout.tanker_item_tips_view, parent, false),
            onItemClick
        )
    }

    /**
     * Same holder as TipsFactory, but it inflates the checkout layout.
     */
    class TipsCheckoutFactory(
        layoutInflater: LayoutInflater,
        private val onItemClick: (Tips) -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> = TipsViewHolder(
            layoutInflater.inflate(R.layout.tanker_item_tips_checkout, parent, false),
            onItemClick
        )
    }

    /**
     * Null before the first bind, so a click at that point does nothing.
     */
    private var tips: Tips? = null

    init {
        itemView.setClickListener {
            tips?.let {
                onItemClick(it)
            }
        }
    }

    override fun bind(item: ListItem) {
        // Any item other than a CheckableTipItem throws ClassCastException.
        item as CheckableTipItem
        this.tips = item.tips

        // The root of either layout must be a Button, or this cast throws.
        with(itemView as Button) {
            text = item.tips.title
            // A null value counts as 0.0. A positive value picks the small text size, and zero,
            // negative or null picks the size 13 dimension.
            val textSizeDp = if ((item.tips.value?.toDouble() ?: 0.0) > 0) {
                getDimensionPx(this@TipsViewHolder.context, R.dimen.tanker_small_text_size)
            } else {
                getDimensionPx(this@TipsViewHolder.context, R.dimen.tanker_text_size_13)
            }
            // The dimension is read as a pixel value, so it is applied with the pixel unit to
            // avoid scaling it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDp)
            // The same positive-value test picks the width in dp: 72 for a positive value, 85
            // otherwise.
            val widthDp = if ((item.tips.value?.toDouble() ?: 0.0) > 0) {
                72
            } else {
                85
            }
            // Multiplies by the screen density and truncates. At density 2.75, 72 dp gives 198 px,
            // and 85 dp gives 233.75, which becomes 233.
            layoutParams.width = (widthDp * density).toInt()
            // The activated state lets state-list resources on the button reflect whether this tip
            // is checked.
            isActivated = item.isChecked
        }
    }
}
