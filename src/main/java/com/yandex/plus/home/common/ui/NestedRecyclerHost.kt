/*
 * Lets a RecyclerView in the first child slot scroll inside a parent that also scrolls. On touch
 * down, it asks ancestors not to intercept while the list can still scroll up. On move, a mainly
 * horizontal drag past the touch slop gives control back to the parent; otherwise the same
 * vertical check applies. Its own interception stays with FrameLayout.
 */
package com.yandex.plus.home.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

public class NestedRecyclerHost @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private var lastX = 0f
    private var lastY = 0f
    /**
     * Minimum movement in pixels before a drag counts as horizontal.
     */
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            lastX = ev.x
            lastY = ev.y
            parent.requestDisallowInterceptTouchEvent(
                childView?.canScrollVertically(-1) ?: false
            )
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            // lastX and lastY are set only on down, so the distance is measured from the start of
            // the gesture.
            val dx = abs(ev.x - lastX)
            val dy = abs(ev.y - lastY)
            // Example: with a slop of 24, a move of dx 30 and dy 10 lets the parent intercept,
            // while dx 20 and dy 10 falls to the vertical check.
            if (dx > dy && dx > touchSlop) {
                parent?.requestDisallowInterceptTouchEvent(false)
            } else {
                parent?.requestDisallowInterceptTouchEvent(
                    childView?.canScrollVertically(-1) ?: false
                )
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Only the first child is checked; a missing or non-RecyclerView child gives null, which lets
     * the parent intercept.
     */
    private val childView: RecyclerView?
        get() = if (childCount > 0) {
            getChildAt(0) as? RecyclerView
        } else {
            null
        }
}
