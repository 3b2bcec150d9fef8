/*
 * Lays out the chat info screen: a vertical layout with the toolbar on top and, below it, a
 * content view inflated from msg_b_chat_info_brick. The slots and buttons that the brick fills are
 * looked up by id inside that content view. contents is initialized before every field that reads
 * it, because Kotlin runs property initializers in declaration order. layout() attaches the
 * toolbar root and the contents, and stretches the contents to match the parent.
 */
package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.VerticalLayout
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import contexts.ContextHelper
import viewdsl.IncludeTarget
import viewdsl.LayoutScope
import screen.ScreenUi
import ru.yandex.mobile.gasstations.R

class ChatInfoFragmentUi(
    activity: Activity,
    val toolbarUi: ToolbarWithTitleUi
) : LayoutUi(activity), ScreenUi {
    val contents: LinearLayout = run {
        val inflater = ContextHelper.wrap(ctx, 0)
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null root and attachToRoot false leaves the view without a parent or
        // layout params; layout() assigns its params later.
        val view = inflater.inflate(R.layout.msg_b_chat_info_brick, null, false)
        val owner: Any = this
        // The include happens only when this instance implements IncludeTarget; otherwise the
        // inflated view is used as it is.
        if (owner is IncludeTarget) {
            owner.include(view)
        }
        // The cast assumes the layout's root element is a LinearLayout; any other root throws
        // ClassCastException during construction.
        view as LinearLayout
    }

    /**
     * Shares the toolbar's title view, so the brick sets the screen title text here rather than in
     * the toolbar.
     */
    val title = toolbarUi.titleView
    /**
     * If an id is missing from the inflated layout, findViewById returns null and that slot is
     * built around a null view.
     */
    val headerSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_header_slot))
    val editSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_edit_slot))
    val notificationsSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_notifications_slot))
    val findInHistoryButton = contents.findViewById<TextView>(R.id.chat_info_find_in_history_button)
    val mediaBrowser = contents.findViewById<View>(R.id.media_browser)
    val inviteLinkSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_invite_link_slot))
    val participantsButtonSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_participants_button_slot))
    val starredListSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_starred_list_slot))
    val updateOrganizationSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_update_organization_slot))
    val reportSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_report_slot))
    val exitSlot = BrickSlot2(contents.findViewById<BrickSlotView>(R.id.chat_info_exit_slot))

    override fun LayoutScope.layout(): View {
        // Runs inside LayoutScope, so this is cast to LayoutUi to reach ctx for the wrapped
        // context.
        val verticalLayout = VerticalLayout(ContextHelper.wrap((this as LayoutUi).ctx, 0))
        if (this is IncludeTarget) {
            include(verticalLayout)
        }
        verticalLayout.orientation = LinearLayout.VERTICAL
        // The toolbar is added first, so it sits above the contents in the vertical order.
        verticalLayout.addChild(toolbarUi.rootView())
        with(verticalLayout) {
            contents {
                val params = verticalLayout.createLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ) as LinearLayout.LayoutParams
                // The params start as WRAP_CONTENT and are then overwritten, so the contents match
                // the parent in both width and height.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams = params
            }
        }
        return verticalLayout
    }
}
