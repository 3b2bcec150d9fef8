package com.yandex.messaging.ui.chatinfo.editchat

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.VerticalLayout
import contexts.ContextHelper
import threads.ThreadHolder
import screen.ScreenUi
import viewdsl.IncludeTarget
import viewdsl.LayoutScope
import viewids.ViewIdCounter

class EditChatUi(
    activity: Activity,
    toolbarUi: EditChatToolbarUi
) : LayoutUi(activity), ScreenUi {

    val toolbar: EditChatToolbarUi = toolbarUi
    val brickSlot: BrickSlot2

    init {
        // On the main thread ids come from a descending counter, elsewhere from the framework.
        val id: Int
        if (ThreadHolder.mainThread === Thread.currentThread()) {
            id = ViewIdCounter.nextId
            // Ids count down and skip 0. For example, 5 leaves 4 for the next view, and 1 leaves
            // 16777214.
            ViewIdCounter.nextId = (if (id == 1) 16777215 else id) - 1
        } else {
            id = View.generateViewId()
        }
        val slotView = BrickSlotView(ContextHelper.wrap(ctx, 0))
        // NO_ID is never assigned. The slot view then keeps its own id.
        if (id != View.NO_ID) {
            slotView.id = id
        }
        (this as Any as? IncludeTarget)?.include(slotView)
        val slot = BrickSlot2(slotView)
        val layoutParams = slotView.layoutParams
        // Existing layout params are kept. Otherwise the slot fills its parent in both directions.
        slotView.layoutParams = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        brickSlot = slot
    }

    override fun LayoutScope.layout(): View {
        val context = ContextHelper.wrap((this as LayoutUi).ctx, 0)
        val layout = VerticalLayout(context)
        if (this is IncludeTarget) {
            include(layout)
        }
        layout.orientation = LinearLayout.VERTICAL
        // The toolbar is added first, so it sits above the brick slot.
        layout.addChild(toolbar.root)
        layout.addChild(brickSlot.view)
        return layout
    }
}
