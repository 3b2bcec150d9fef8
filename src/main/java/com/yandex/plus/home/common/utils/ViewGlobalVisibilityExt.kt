/*
 * Computes the fraction of a view's measured area that is visible on screen, from 0 to 1. It
 * builds a region from the view's on-screen rectangle and clips it to the root view's bounds. At
 * each ancestor level it also clips the region to the parent's padded content area and subtracts
 * the rectangles of later siblings that have a background or foreground. The areas of the
 * remaining rectangles are then summed and divided by the view's full area.
 */
package com.yandex.plus.home.common.utils

import android.graphics.Rect
import android.graphics.Region
import android.graphics.RegionIterator
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

@Suppress("NestedBlockDepth")
internal fun View.getGlobalVisiblePercentage(): Float {
    var result = 0f
    // A view that is not VISIBLE, or has zero measured width or height, counts as 0.
    if (visibility != View.VISIBLE || rootView == null || measuredWidth == 0 || measuredHeight == 0) {
        return result
    }

    val coordinates = IntArray(2)
    getLocationOnScreen(coordinates)
    val x = coordinates[0]
    val y = coordinates[1]

    val displayMetrics = context.resources.displayMetrics
    val screenWidth = displayMetrics.widthPixels
    val screenHeight = displayMetrics.heightPixels

    // A view whose origin lies right of or below the screen counts as 0.
    if (x > screenWidth || y > screenHeight) {
        return result
    }

    val visibleRect = Rect(x, y, x + measuredWidth, y + measuredHeight)
    val tempRect = Rect()
    val visibleRegion = Region(visibleRect)

    val rootView = rootView
    val rootLeft = rootView.left
    val rootTop = rootView.top
    val rootRight = rootView.right
    val rootBottom = rootView.bottom
    visibleRegion.op(rootLeft, rootTop, rootRight, rootBottom, Region.Op.INTERSECT)

    var current: View = this
    var parent = parent as? ViewGroup

    // Siblings with a higher index than the current branch are treated as drawn over it; -1 when
    // there is no parent.
    var comparePoint = parent?.indexOfChild(current) ?: -1

    // Clip by each ancestor's padded bounds and cut out siblings drawn above the current branch.
    while (parent != null) {
        // Any ancestor that is not VISIBLE makes the view count as 0.
        if (parent.visibility != View.VISIBLE) {
            return result
        }

        parent.getLocationOnScreen(coordinates)
        val parentX = coordinates[0]
        val parentY = coordinates[1]

        visibleRegion.op(
            parentX + parent.paddingLeft,
            parentY + parent.paddingTop,
            parentX + parent.measuredWidth - parent.paddingRight,
            parentY + parent.measuredHeight - parent.paddingBottom,
            Region.Op.INTERSECT
        )

        // Only siblings with a background, or with a foreground on API 23 and later, are counted
        // as covering the view.
        parent.children.filterIndexed { index, child ->
            index > comparePoint &&
                (child.background != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && child.foreground != null))
        }.forEach { child ->
            if (child.getGlobalVisibleRect(tempRect)) {
                visibleRegion.op(tempRect, Region.Op.DIFFERENCE)
            }
        }

        current = parent
        parent = parent.parent as? ViewGroup
        comparePoint = parent?.indexOfChild(current) ?: -1
    }

    val iterator = RegionIterator(visibleRegion)
    while (iterator.next(tempRect)) {
        // The region can split into several rectangles. For example, if a 100x100 view has its
        // right half covered, one 50x100 rectangle remains, and 5000 / 10000 gives 0.5.
        result += (tempRect.width() * tempRect.height()).toFloat()
    }

    // The denominator is the full measured size, so any clipped-off part lowers the result.
    result /= (visibleRect.width() * visibleRect.height()).toFloat()
    return result
}
