/*
 * Draws a bar at the trailing edge of each item except the last. Bars for items before the snapped
 * one use the active drawable, and all others use the inactive one. It also marks each timeline
 * holder as passed when its position is at or before the snapped item. getItemOffsets reserves the
 * inactive drawable's intrinsic size beside every item, so the bars drawn in onDraw fall into
 * space the layout has already left.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.duration.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import holders.TimelineItemViewHolder
import resources.ColorResolver
import ru.yandex.mobile.gasstations.R

internal class TimelineDivider(context: Context, val timelineView: TimelineView) : RecyclerView.ItemDecoration() {

    private val divider by lazy {
        ColorResolver.resolveDrawable(context, R.drawable.tanker_bg_shift_timeline_inactive)
    }

    private val activeDivider by lazy {
        ColorResolver.resolveDrawable(context, R.drawable.tanker_bg_shift_timeline_active)
    }

    /**
     * Scratch rect that getDecoratedBoundsWithMargins overwrites for each child.
     */
    private val bounds: Rect = Rect()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a layout manager there are no decorated bounds to read.
        if (parent.layoutManager == null) return
        c.save()
        val top: Int
        val bottom: Int
        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            c.clipRect(
                parent.paddingLeft, top,
                parent.width - parent.paddingRight, bottom
            )
        } else {
            // With clipToPadding off, which TimelineView sets, the bar is centered vertically and
            // shifted by half the difference between top and bottom padding. For example, height
            // 100, drawable height 4 and padding 20/20 give top 48 and bottom 52.
            val cy = parent.height / 2 - dividerDrawable().intrinsicHeight / 2
            top = cy + parent.paddingTop / 2 - parent.paddingBottom / 2
            bottom = top + dividerDrawable().intrinsicHeight
        }
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Skips children with no valid adapter position, such as views being removed.
            if (position < 0 || position >= state.itemCount) continue
            val snapPosition = timelineView.snapPosition
            val vh = parent.getChildViewHolder(child)
            // Items up to the snapped one are shown as passed
            if (vh is TimelineItemViewHolder) {
                // Setting this during draw keeps the passed state in step with scrolling.
                vh.setPassed(position <= snapPosition)
            }
            // The last item gets no trailing bar.
            if (position < state.itemCount - 1) {
                parent.layoutManager?.getDecoratedBoundsWithMargins(child, bounds)
                // The right edge of the decorated bounds includes the reserved offset. Adding
                // translationX keeps the bar with a translated child.
                val right = bounds.right + Math.round(child.translationX)
                val left = right - dividerDrawable().intrinsicWidth
                // With snapPosition 5, items 0–4 get active bars and later items get inactive
                // ones.
                if (snapPosition > -1 && parent.getChildAdapterPosition(child) < snapPosition) {
                    activeDivider.setBounds(left, top, right, bottom)
                    activeDivider.draw(c)
                } else {
                    dividerDrawable().setBounds(left, top, right, bottom)
                    dividerDrawable().draw(c)
                }
            }
        }
        c.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Reserves the bar's width to the right and its height below every item, including the
        // last.
        outRect.set(0, 0, dividerDrawable().intrinsicWidth, dividerDrawable().intrinsicHeight)
    }

    private fun dividerDrawable(): Drawable = divider
}
