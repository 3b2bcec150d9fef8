/*
 * Builds the group participants screen as a vertical layout with the toolbar's root view on top,
 * titled with the participants string, and a list filling the rest. The list is created and
 * configured once at construction, and layout() only places it.
 */
package com.yandex.messaging.ui.chatinfo.participants.group

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.VerticalLayout
import com.yandex.messaging.ui.toolbar.ToolbarUi
import decoration.DividerItemDecoration
import ru.yandex.mobile.gasstations.R
import contexts.ContextHelper
import viewdsl.LayoutScope
import viewdsl.ViewAdder

class GroupParticipantsUi(activity: Activity, val toolbarUi: ToolbarUi) : LayoutUi(activity) {
    /**
     * Both style values are 0, so RecyclerViewCreator takes its no-style branch and returns
     * RecyclerView(ctx, null).
     */
    val recyclerView: RecyclerView = RecyclerViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).apply {
        // Hand the new view to the builder when it collects child views
        val builder: Any = this@GroupParticipantsUi
        if (builder is ViewAdder) builder.add(this)
        setHasFixedSize(true)
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        layoutManager = LinearLayoutManager(activity).apply {
            s0 = true
        }
        l(DividerItemDecoration(activity))
    }

    override fun LayoutScope.layout(): View {
        val layout = VerticalLayout(ContextHelper.wrap((this as LayoutUi).ctx, 0))
        if (this is ViewAdder) this.add(layout)
        return layout.apply {
            orientation = LinearLayout.VERTICAL

            // Include the toolbar's root view
            val toolbarView = { _: Context, _: Int, _: Int -> toolbarUi.root }
            add(toolbarView(ContextHelper.wrap(ctx, 0), 0, 0))
            ViewBindings.setTextResource(toolbarUi.titleView, R.string.chat_info_participants)

            recyclerView {
                // Params begin as -2 by -2 (WRAP_CONTENT) and are widened to -1 by -1
                // (MATCH_PARENT), so the list takes the full width and the height left below the
                // toolbar.
                val params = this@apply.createLayoutParams(-2, -2)
                (params as LinearLayout.LayoutParams).apply {
                    width = -1
                    height = -1
                }
                layoutParams = params
            }
        }
    }
}
