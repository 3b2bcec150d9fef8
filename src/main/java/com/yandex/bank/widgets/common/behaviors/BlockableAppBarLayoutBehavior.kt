/*
 * Adds one flag to the app bar behavior, and the flag is read on every event rather than cached.
 * The drag callback refuses drags while it is set, and nested scrolls from the list are declined.
 */
package com.yandex.bank.widgets.common.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/** An app bar behavior that, while [isNeedToBlock], neither follows the list's scroll nor its own drag. */
class BlockableAppBarLayoutBehavior @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
    AppBarLayout.Behavior(context, attrs) {

    var isNeedToBlock = false

    init {
        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout) = !isNeedToBlock
        })
    }

    /**
     * Returning false declines the whole nested scroll gesture. Setting the flag mid-gesture does
     * not stop a scroll that was already accepted.
     */
    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int,
    ) = !isNeedToBlock && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
}
