/*
 * Lays children out in one row from the start edge, honoring padding and margins, and never spaces
 * them wider than their natural size. If their total width plus start/end margins exceeds the
 * inner width, the shortfall is split evenly into a negative gap between neighbours, so they
 * overlap and the last one ends at the inner edge. Each child is placed relative to the previous
 * one, so layout order follows child order.
 */
package com.yandex.plus.ui.core

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.MarginLayoutParamsCompat
import kotlin.math.floor

/**
 * Lays out the children in a row. When the children do not fit the row, neighbouring children overlap.
 */
class PackingHorizontalLayout(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs, 0, 0) {

    @SuppressLint("RtlHardcoded")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childrenWidth: Int = children.sumOf {
            it.measuredWidth +
                ((it.layoutParams as? MarginLayoutParams)?.let { lp -> MarginLayoutParamsCompat.getMarginStart(lp) } ?: 0) +
                ((it.layoutParams as? MarginLayoutParams)?.let { lp -> MarginLayoutParamsCompat.getMarginEnd(lp) } ?: 0)
        }
        val freeSpace = width - paddingStart - paddingEnd - childrenWidth
        // Floor rounds the negative gap away from zero, so the row never overruns. Example: inner
        // width 200, three 80-wide children: free -40, gap -20, lefts 0, 60, 120. With -7 over two
        // gaps, the gap is -4, not -3.
        val margin: Int = if (childCount > 1 && freeSpace < 0) {
            floor(freeSpace.toFloat() / (childCount - 1)).toInt()
        } else {
            0
        }

        var lastChild: View? = null
        for (child in children) {
            val lp = child.layoutParams as? MarginLayoutParams
            // Vertical placement is just top padding plus top margin; there is no gravity
            // handling.
            val topChild = paddingTop + (lp?.topMargin ?: 0)
            val bottomChild = topChild + child.measuredHeight

            val leftChild: Int
            val rightChild: Int

            // In RTL the first child is anchored at the right padding and each next child is
            // placed to the left of the previous one.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                rightChild = if (lastChild != null) {
                    lastChild.left - ((lastChild.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0) -
                        (lp?.rightMargin ?: 0) - margin
                } else {
                    width - paddingRight - (lp?.rightMargin ?: 0)
                }
                leftChild = rightChild - child.measuredWidth
            } else {
                leftChild = if (lastChild != null) {
                    lastChild.right + ((lastChild.layoutParams as? MarginLayoutParams)?.rightMargin ?: 0) +
                        (lp?.leftMargin ?: 0) + margin
                } else {
                    paddingLeft + (lp?.leftMargin ?: 0)
                }
                rightChild = leftChild + child.measuredWidth
            }

            child.layout(leftChild, topChild, rightChild, bottomChild)
            lastChild = child
        }
    }
}
