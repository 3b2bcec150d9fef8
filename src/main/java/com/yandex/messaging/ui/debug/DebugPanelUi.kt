/*
 * Lays out the debug panel as a vertical column, with the given toolbar's root on top and a brick
 * slot view below. The slot view is created, given the debug panel id and wrapped in BrickSlot2
 * during construction, so layout() only places views that already exist.
 */
package com.yandex.messaging.ui.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.VerticalLayout
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import ru.yandex.mobile.gasstations.R
import contexts.ContextHelper
import viewdsl.LayoutScope
import viewdsl.IncludeTarget

/**
 * Suppresses the lint warning on the hard-coded English title assigned in the init block.
 */
@SuppressLint("SetTextI18n")
internal class DebugPanelUi(
    activity: Activity,
    private val toolbarUi: ToolbarWithTitleUi,
) : LayoutUi(activity) {

    val brickSlot: BrickSlot2 = run {
        val view: View = createBrickSlotView(ContextHelper.wrap(ctx, 0), 0, 0)
        view.id = R.id.messenger_debug_panel
        // The new view is handed to this UI only when it collects child views.
        val container: Any = this
        if (container is IncludeTarget) container.include(view)
        BrickSlot2(view as BrickSlotView)
    }

    override fun LayoutScope.layout(): View {
        val context: Context = ContextHelper.wrap((this as LayoutUi).ctx, 0)
        val verticalLayout = VerticalLayout(context)
        if (this is IncludeTarget) include(verticalLayout)
        verticalLayout.orientation = LinearLayout.VERTICAL

        // The builder lambdas ignore the context and style values they are given and return views
        // that already exist, so the toolbar root and the slot view are added as they are, toolbar
        // first.
        val toolbarView: (Context, Int, Int) -> View = { _, _, _ -> toolbarUi.root }
        verticalLayout.addChild(toolbarView(ContextHelper.wrap(verticalLayout.ctx, 0), 0, 0))

        val slotView = brickSlot.view
        val brickSlotView: (Context, Int, Int) -> View = { _, _, _ -> slotView }
        verticalLayout.addChild(brickSlotView(ContextHelper.wrap(verticalLayout.ctx, 0), 0, 0))
        return verticalLayout
    }

    init {
        toolbarUi.titleView.text = "Debug Panel"
    }
}
