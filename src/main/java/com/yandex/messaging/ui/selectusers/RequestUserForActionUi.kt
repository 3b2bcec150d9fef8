/*
 * Lays out a vertical screen with the toolbar UI's root view on top and a full-size RecyclerView
 * below it. The RecyclerView is created and configured during construction, so it exists as a
 * property before layout() runs; layout() then builds the vertical container and adds both
 * children.
 */
package com.yandex.messaging.ui.selectusers

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.VerticalLayout
import contexts.ContextHelper
import ru.yandex.mobile.gasstations.R
import viewdsl.IncludeTarget
import viewdsl.LayoutScope

class RequestUserForActionUi(
    activity: Activity,
    val toolbarUi: RequestUserForActionToolbarUi
) : LayoutUi(activity) {
    val recyclerView: RecyclerView

    init {
        // Calling the factory with both style arguments zero takes its unstyled path and yields
        // RecyclerView(context, null).
        val view = RequestUserForActionRecyclerViewFactory.instance(ContextHelper.wrap(ctx, 0), 0, 0) as View
        (this as Any as? IncludeTarget)?.include(view)
        val recycler = view as RecyclerView
        // The fixed id lets other code find the list in the view hierarchy.
        recycler.id = R.id.add_participant_all_users_recycler_view
        // RequestUserForActionListLayout sets a different background attribute, so whichever of
        // the two is applied last decides the colour.
        ViewBindings.setBackgroundColorAttr(recycler, R.attr.messagingCommonSettingsBackgroundColor)
        recycler.isHorizontalScrollBarEnabled = false
        recycler.isVerticalScrollBarEnabled = true
        recyclerView = recycler
    }

    override fun LayoutScope.layout(): View {
        // Each call creates a new VerticalLayout, but the same recyclerView instance is added to
        // it.
        val context = ContextHelper.wrap((this as LayoutUi).ctx, 0)
        val verticalLayout = VerticalLayout(context)
        if (this is IncludeTarget) {
            this.include(verticalLayout)
        }
        verticalLayout.orientation = LinearLayout.VERTICAL
        // The toolbar comes first, so it sits above the list in the vertical order.
        verticalLayout.addChild(
            RequestUserForActionIncludeFactory(toolbarUi)
                .invoke(ContextHelper.wrap(verticalLayout.ctx, 0), 0, 0)
        )
        // The list lambda gives the RecyclerView match_parent width and height inside this layout.
        verticalLayout.addChild(recyclerView, RequestUserForActionListLayout(verticalLayout))
        return verticalLayout
    }
}
