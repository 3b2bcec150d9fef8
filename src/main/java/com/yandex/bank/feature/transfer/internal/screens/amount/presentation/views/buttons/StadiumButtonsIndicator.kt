/*
 * Draws a horizontal row of dot indicators as a RecyclerView, one 6dp dot per item, with the
 * selected dot given its own background. The inner adapter holds the dot count and the selected
 * position. Callers change these fields directly, and the adapter must then be notified before the
 * dots redraw. A shared decoration supplies the gaps between dots.
 */
package com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import dimensions.dpi as dp
import ru.yandex.mobile.gasstations.R
import transferbuttons.IndicatorHelper

// Default style attribute is explicitly 0.
internal class StadiumButtonsIndicator(context: Context, attributeSet: AttributeSet?) :
    RecyclerView(context, attributeSet, 0) {

    /**
     * Exposed so callers can set itemCount and selectedPosition; it is the same instance attached
     * in init.
     */
    internal val adapter = IndicatorAdapter()
    val indicatorHelper = IndicatorHelper(this)

    var viewPager: ViewPager2? = null

    init {
        // Not reversed, so adapter position 0 is laid out first.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        setAdapter(adapter)
        addItemDecoration(SpacingDecoration)
    }

    inner class IndicatorAdapter : RecyclerView.Adapter<IndicatorViewHolder>() {

        /**
         * These are plain fields with no notify call, so bound dots keep their old backgrounds
         * until the adapter is notified. A selectedPosition outside 0 until itemCount leaves every
         * dot unselected.
         */
        internal var itemCount: Int = 0
        internal var selectedPosition: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
            return IndicatorViewHolder(
                View(parent.context).apply {
                    // clipToOutline clips the view to its background's outline, so the drawable's
                    // shape decides how the dot looks.
                    layoutParams = ViewGroup.LayoutParams(6.dp, 6.dp)
                    clipToOutline = true
                }
            )
        }

        override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
            holder.itemView.run {
                setBackgroundResource(
                    if (position == selectedPosition) {
                        R.drawable.bank_sdk_indicator_item_background_selected
                    } else {
                        R.drawable.bank_sdk_indicator_item_background
                    }
                )
            }
        }

        override fun getItemCount(): Int = itemCount
    }

    // Adds spacing before every dot except the first one.
    object SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Position 0 gets no offset, and neither does a view whose adapter position is
            // NO_POSITION (-1). For example, four dots get 10dp before each of the last three.
            if (parent.getChildAdapterPosition(view) > 0) {
                outRect.left = 10.dp
            }
        }
    }

    class IndicatorViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
