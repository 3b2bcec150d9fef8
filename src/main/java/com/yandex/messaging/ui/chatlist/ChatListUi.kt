package com.yandex.messaging.ui.chatlist

import android.app.Activity
import android.content.res.ColorStateList
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.bricks.BrickSlotWrapper
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder.Side
import com.yandex.dsl.views.layouts.constraint.ConstraintSetLayout
import constraints.ConstraintSides
import contexts.ContextHelper
import dimens.dp
import fabscroll.FabScrollListener
import routing.Router
import ru.yandex.mobile.gasstations.R
import themes.resolveColorAttr

/**
 * Chat list screen: the toolbar, call indication and meeting indication slots are stacked at the
 * top, the list fills the rest, and the create-chat button sits over the list's bottom end corner.
 */
class ChatListUi(
    activity: Activity
) : ConstraintSetLayout(activity) {

    /**
     * Declared before recyclerView because properties initialize in declaration order, and the
     * list's scroll listener takes this button.
     */
    val fab: FloatingActionButton = FabViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).also {
        // The id is set before the view joins the layout because constraints are matched to views
        // by id.
        it.id = R.id.fab_create_chat
        addToLayout(it)
        it.setImageResource(R.drawable.msg_ic_create_chat_white)
        it.backgroundTintList = ColorStateList.valueOf(
            it.context.resolveColorAttr(R.attr.messagingChatListCreateChatColor)
        )
        it.contentDescription = it.context.getString(R.string.toolbar_btn_create_chat_content_desс)
    }

    val recyclerView: RecyclerView = RecyclerViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).also {
        it.id = R.id.chat_list_recycler_view
        addToLayout(it)
        // With no item animator, list updates are applied without animation.
        it.itemAnimator = null
        // The list's size comes from its constraints, not from adapter content, so adapter changes
        // need not relayout the list itself.
        it.setHasFixedSize(true)
        it.p(FabScrollListener(fab))
        it.l(Router(activity))
    }

    val toolbarSlot: BrickSlotWrapper = ToolbarSlotViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).let {
        it.id = R.id.chat_list_toolbar
        addToLayout(it)
        BrickSlotWrapper(it)
    }

    val callIndicationSlot: BrickSlotWrapper = CallIndicationSlotViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).let {
        it.id = R.id.chat_list_call_indication_slot
        addToLayout(it)
        BrickSlotWrapper(it)
    }

    val meetingIndicationSlot: BrickSlotWrapper = MeetingIndicationSlotViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).let {
        it.id = R.id.chat_list_meeting_indication_slot
        addToLayout(it)
        BrickSlotWrapper(it)
    }

    override fun ConstraintSetBuilder.constraints() {
        constrain(toolbarSlot) {
            // A zero width means match-constraint: the view stretches between the parent's start
            // and end.
            setWidth(0)
            setHeight(WRAP_CONTENT)
            applySize()
            setConstraints(
                ConstraintSides.connect(Side.TOP, Side.TOP, this, 0),
                ConstraintSides.connect(Side.START, Side.START, this, 0),
                ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }

        constrain(callIndicationSlot) {
            setWidth(0)
            setHeight(WRAP_CONTENT)
            applySize()
            setConstraints(
                link(
                    Side.TOP to Side.BOTTOM,
                    toolbarSlot
                ),
                ConstraintSides.connect(Side.START, Side.START, this, 0),
                ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }

        constrain(meetingIndicationSlot) {
            setWidth(0)
            setHeight(WRAP_CONTENT)
            applySize()
            setConstraints(
                link(
                    Side.TOP to Side.BOTTOM,
                    callIndicationSlot
                ),
                ConstraintSides.connect(Side.START, Side.START, this, 0),
                ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }

        constrain(recyclerView) {
            setWidth(0)
            // A zero height stretches the list from the meeting slot's bottom to the parent's
            // bottom, so it takes all the height the three slots leave.
            setHeight(0)
            applySize()
            setConstraints(
                link(
                    Side.TOP to Side.BOTTOM,
                    meetingIndicationSlot
                ),
                ConstraintSides.connect(Side.BOTTOM, Side.BOTTOM, this, 0),
                ConstraintSides.connect(Side.START, Side.START, this, 0),
                ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }

        constrain(fab) {
            // The button is a 56dp square, 16dp above the bottom edge and 12dp from the end edge.
            setWidth(dp(56))
            setHeight(dp(56))
            setConstraints(
                ConstraintSides.connect(Side.BOTTOM, Side.BOTTOM, this, 0).withMargin(
                    dp(16)
                ),
                ConstraintSides.connect(Side.END, Side.END, this, 0).withMargin(
                    dp(12)
                )
            )
        }
    }
}
