/*
 * Renders a balance card on the taximeter home list from a BalanceItem's details. The constructor
 * builds the refuel button label once and wires the three callbacks passed in by Factory, so bind
 * only updates texts, colors, the card icon and which blocks are visible. Bind picks between a
 * split-balance layout and a plain amount layout. It then toggles blocks by canChangeLimit,
 * isYandexBank and whether the hint, split or pro card text is blank. Every view lookup goes
 * through findItemView, which stores the views it finds in viewCache.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import metrics.Dimens

import clicks.throttleFirstClick as throttleClick

import ru.elranor.ui.ListItemComponent
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R

import platform.supportsCenteredImageSpan

import homeitems.BalanceItem

import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

import contextutils.getColorCompat
import resources.ColorResolver

class TaximeterHomeBalanceViewHolder(
    itemView: View,
    onLimitClick: () -> Unit,
    onRefuelClick: () -> Unit,
    onCashOutClick: () -> Unit
) : BaseViewHolder<BalanceItem>(itemView) {

    /**
     * Maps a view id to the view found for it; filled on demand by findItemView and kept for the
     * holder's lifetime, so repeated binds skip findViewById.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    init {
        // The leading spaces leave room for the dot image placed over the first character.
        findItemView<Button>(R.id.refuelBtn).text =
            SpannableStringBuilder("    " + context.getString(R.string.tanker_button_fuel)).apply {
                // The dot is 10 density-scaled pixels square, so with density 2.0 the bounds
                // become 0,0,20,20; without bounds the drawable would have zero size.
                val icon = ColorResolver.resolveDrawable(context, R.drawable.tanker_ic_dot_green).apply {
                    val imageSize = (10 * Dimens.density).toInt()
                    setBounds(0, 0, imageSize, imageSize)
                }
                // The span covers only index 0, the first of the four spaces, so the dot replaces
                // one space and the other three stay as a gap before the label; centered alignment
                // is used where supportsCenteredImageSpan allows it, otherwise baseline.
                setSpan(
                    ImageSpan(
                        icon,
                        if (supportsCenteredImageSpan()) ImageSpan.ALIGN_CENTER else ImageSpan.ALIGN_BASELINE
                    ),
                    0,
                    1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

        // Handlers are registered once here rather than in bind, so rebinding to another item does
        // not add more listeners; the callbacks take no item data.
        findItemView<LinearLayout>(R.id.limitBlock).throttleClick {
            onLimitClick()
        }
        findItemView<Button>(R.id.refuelBtn).throttleClick {
            onRefuelClick()
        }
        findItemView<Button>(R.id.cashOutBtn).throttleClick {
            onCashOutClick()
        }
    }

    override fun bind(model: BalanceItem) {
        val itemDetails = model.details

        // Records whether the split branch ran; on a null or empty amountSplit the run block is
        // skipped and this stays false.
        var bound = false
        itemDetails.amountSplit?.takeIf { it.isNotEmpty() }?.run {
            // Split case: the title gets the amount through the format string, and the large
            // balance text shows amountSplit instead, in the tanker_false_blue color.
            val grayColor = context.getColorCompat(R.color.tanker_false_blue)
            findItemView<TextView>(R.id.balanceTitleTv).text = String.format(
                context.getString(R.string.tanker_available_balance_with_amount),
                itemDetails.amount
            )

            findItemView<TextView>(R.id.balanceTv).text = this
            findItemView<TextView>(R.id.balanceTv).setTextColor(grayColor)
            bound = true
        }
        // The plain case sets both the title and the color, so a recycled holder does not keep the
        // split text or color from an earlier item.
        if (!bound) {
            findItemView<TextView>(R.id.balanceTitleTv).text =
                context.getString(R.string.tanker_available_balance)
            findItemView<TextView>(R.id.balanceTv).text = itemDetails.amount
            findItemView<TextView>(R.id.balanceTv).setTextColor(
                context.getColorCompat(R.color.tanker_text_primary)
            )
        }
        // The same hint goes into two views, and only one of them is made visible below, depending
        // on canChangeLimit.
        findItemView<TextView>(R.id.hintTv).text = itemDetails.hint
        findItemView<TextView>(R.id.limitHintTv).text = itemDetails.hint
        // The limit string is put into tanker_your_limit by format; a null or empty limit skips
        // setTitle.
        itemDetails.limit?.takeIf { it.isNotEmpty() }?.run {
            findItemView<ListItemComponent>(R.id.limitListItem).setTitle(
                context.getString(R.string.tanker_your_limit).format(this))
        }

        // The icon is requested at 36 by 24 density-scaled pixels, for example 72 by 48 at density
        // 2.0.
        Glide.with(findItemView<ImageView>(R.id.cardIconIv))
            .load(itemDetails.iconUrl)
            .override((36 * Dimens.density).toInt(), (24 * Dimens.density).toInt())
            .into(findItemView<ImageView>(R.id.cardIconIv))
        // Blank pro card text is not written, and in that case the view is hidden by the showIf
        // check further down.
        itemDetails.proCardBalance?.takeIf { it.isNotBlank() }?.run {
            findItemView<TextView>(R.id.tankerYaProCardBalanceTv).text = this
        }

        // canChangeLimit and isYandexBank are nullable, so comparing them with true treats null as
        // false; the balance and Yandex bank blocks exclude each other, as do hintTv and
        // limitHintTv, and a blank hint hides both.
        findItemView<LinearLayout>(R.id.limitBlock).showIf(
            itemDetails.canChangeLimit == true
        )
        findItemView<Button>(R.id.cashOutBtn).showIf(
            itemDetails.canChangeLimit == true
        )
        findItemView<LinearLayout>(R.id.balanceBlock).showIf(
            itemDetails.isYandexBank != true
        )
        findItemView<TextView>(R.id.tankerYaProCardBalanceTv).showIf(
            !itemDetails.proCardBalance.isNullOrBlank()
        )
        findItemView<LinearLayout>(R.id.yandexBankBlock).showIf(
            itemDetails.isYandexBank == true
        )
        findItemView<TextView>(R.id.splitSubtitleTv).showIf(
            !itemDetails.amountSplit.isNullOrBlank()
        )
        findItemView<TextView>(R.id.hintTv).showIf(
            !itemDetails.hint.isNullOrBlank() && itemDetails.canChangeLimit != true
        )
        findItemView<TextView>(R.id.limitHintTv).showIf(
            !itemDetails.hint.isNullOrBlank() && itemDetails.canChangeLimit == true
        )
    }

    /** Finds a view inside [containerView], caching the result by id. */
    fun <T : View> findItemView(id: Int): T {
        // Null results are not cached, so an id that is missing from the layout is searched again
        // on every call.
        var view = viewCache[id]
        if (view == null) {
            view = containerView?.findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the result is used, not here.
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    /**
     * Creates holders for the tanker_item_taxi_home_balance layout and gives each one the same
     * three callbacks.
     */
    class Factory(
        inflater: LayoutInflater,
        private val onLimitClick: () -> Unit,
        private val onRefuelClick: () -> Unit,
        private val onCashOutClick: () -> Unit
    ) : ViewHolderFactory(inflater) {
        /**
         * With attachToRoot false, the RecyclerView attaches the view itself while parent still
         * supplies the layout params.
         */
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            return TaximeterHomeBalanceViewHolder(
                itemView = layoutInflater.inflate(
                    R.layout.tanker_item_taxi_home_balance,
                    parent,
                    false
                ),
                onLimitClick = onLimitClick,
                onRefuelClick = onRefuelClick,
                onCashOutClick = onCashOutClick
            )
        }
    }
}
