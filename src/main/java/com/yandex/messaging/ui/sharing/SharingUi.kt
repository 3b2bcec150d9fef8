package com.yandex.messaging.ui.sharing

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.VerticalLayout
import contexts.ContextHelper
import viewdsl.IncludeTarget
import viewdsl.LayoutScope

internal class SharingUi(activity: Activity, sharingToolbarUi: SharingToolbarUi) : LayoutUi(activity) {
    val toolbarUi: SharingToolbarUi = sharingToolbarUi
    val brick: BrickSlot2

    init {
        val view = SharingUiBrickSlotFactory.instance(ContextHelper.wrap(ctx, 0), 0, 0)
        // The slot view is attached here only when this UI is an IncludeTarget; otherwise it stays
        // detached until layout() adds it to the vertical stack.
        if ((this as Any) is IncludeTarget) {
            ((this as Any) as IncludeTarget).include(view)
        }
        val slotView: BrickSlotView = view
        val slot = BrickSlot2(slotView)
        // The slot fills its parent unless layout params were already set.
        val layoutParams = slotView.layoutParams
        slotView.layoutParams = layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        brick = slot
    }

    override fun LayoutScope.layout(): View {
        val scopeContext = (this as LayoutUi).ctx
        val context = ContextHelper.wrap(scopeContext, 0)
        // The toolbar is added before the brick, so it sits above the shared content; VERTICAL
        // stacks the children vertically.
        val verticalLayout = VerticalLayout(context)
        if (this is IncludeTarget) {
            include(verticalLayout)
        }
        verticalLayout.orientation = LinearLayout.VERTICAL
        // These includes ignore their context and style arguments and return views that were
        // already built, so no new toolbar or slot view is created here.
        val includeToolbar = { _: Context, _: Int, _: Int -> this@SharingUi.toolbarUi.root }
        verticalLayout.addChild(includeToolbar(ContextHelper.wrap(verticalLayout.ctx, 0), 0, 0))
        val brickView = this@SharingUi.brick.view
        val includeBrick = { _: Context, _: Int, _: Int -> brickView }
        verticalLayout.addChild(includeBrick(ContextHelper.wrap(verticalLayout.ctx, 0), 0, 0))
        return verticalLayout
    }
}
