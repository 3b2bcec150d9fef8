package ru.elranor.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * While locked, touch interception and nested scrolling are refused, so the sheet cannot be
 * dragged.
 */
class LockedBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) :
    BottomSheetBehavior<V>(context, attrs) {

    var locked: Boolean = false

    /**
     * Zero disables the offset check and leaves interception to the base behaviour.
     */
    var maxTouchOffset = 0f

    private var initialTouchY = 0f
    /**
     * Slop in pixels from the system configuration, so small finger moves do not count as drags.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    // With a touch offset set, only a downward drag starting near the top of the sheet is intercepted
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return if (locked) {
            false
        } else {
            return if (maxTouchOffset > 0) {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        initialTouchY = event.y
                        false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The finger must have moved down more than the slop and be within
                        // maxTouchOffset below the sheet's top. For example, with child.y 400 and
                        // an offset of 100, y 450 passes and y 520 does not.
                        if (event.y - initialTouchY > touchSlop && event.y - child.y < maxTouchOffset) {
                            true
                        } else {
                            false
                        }
                    }
                    else -> {
                        false
                    }
                }.also {
                    // The base still receives every event, but its return value is ignored.
                    super.onInterceptTouchEvent(parent, child, event)
                }

            } else {
                super.onInterceptTouchEvent(parent, child, event)
            }
        }
    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        // Always false while locked; otherwise the base takes a fling of its scrolling child
        // unless the sheet is expanded.
        return !locked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (!locked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Short-circuits, so while locked the base's nested-scroll state is left untouched; the
        // base resets it and accepts vertical scrolls.
        return !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        if (!locked) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type)
        }
    }

    // Failures of the base behaviour are reported as an unhandled event
    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return try {
            // Catching Throwable also turns Errors from the base into false.
            !locked && super.onTouchEvent(parent, child, event)
        } catch (e: Throwable) {
            false
        }
    }
}
