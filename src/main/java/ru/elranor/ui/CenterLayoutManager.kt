/*
 * A linear layout manager, horizontal by default, whose smooth scrolls center the target item in
 * the list rather than align it to an edge. smoothScrollToPosition first asks the overridable
 * createSmoothScroller hook and falls back to CenteringSmoothScroller when it returns null. The
 * fallback copies useDefaultScrollSpeed when it is built, so change the flag before starting a
 * scroll.
 */
package ru.elranor.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

open class CenterLayoutManager : LinearLayoutManager {

    var useDefaultScrollSpeed: Boolean = true

    constructor(context: Context) : super(context, HORIZONTAL, false)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    final override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val smoothScroller = createSmoothScroller(recyclerView.context)
            ?: CenteringSmoothScroller(recyclerView.context, useDefaultScrollSpeed)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    @Suppress("RedundantNullableReturnType")
    open fun createSmoothScroller(context: Context): RecyclerView.SmoothScroller? {
        return null
    }

    class CenteringSmoothScroller(
        context: Context,
        @JvmField val useDefaultScrollSpeed: Boolean
    ) : LinearSmoothScroller(context) {

        // Aligns the center of the target view with the center of the box
        final override fun calculateDtToFit(
            viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int
        ): Int {
            // Example: a box from 0 to 1000 and a view from 1200 to 1400 give 500 - 1300 = -800,
            // which moves the view's center onto 500; snapPreference is ignored.
            return (boxStart + (boxEnd - boxStart) / 2) -
                    (viewStart + (viewEnd - viewStart) / 2)
        }

        final override fun calculateTimeForScrolling(dx: Int): Int {
            return if (useDefaultScrollSpeed) {
                super.calculateTimeForScrolling(dx)
            } else {
                // Each scroll then takes 1 ms, so the item jumps into place.
                1
            }
        }
    }

}
