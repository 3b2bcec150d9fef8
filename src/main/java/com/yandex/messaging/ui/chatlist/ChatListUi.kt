/*
 * Lays out the chat list screen in code: a toolbar slot, a call indication slot and a meeting
 * indication slot stacked at the top, the chat list filling the rest, and a create-chat button
 * pinned to the bottom end corner. Each view is built by its creator object with zero style
 * values, given an id and passed to addToLayout while its property initializes. The three slots
 * are then wrapped in BrickSlot2. The constraints block ties each view to the one above it,
 * forming a single vertical stack.
 */
package com.yandex.messaging.ui.chatlist

import android.app.Activity
import android.content.res.ColorStateList
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintSet.MATCH_CONSTRAINT
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintLayoutUi
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.dorvivex.darkside.dsl.views.layouts.constraint.ConstraintSetBuilder.Side
import com.yandex.bricks.BrickSlot2
import constraintutil.ConstraintHelpers
import contexts.ContextHelper
import metrics.Dimens.dp
import fabscroll.FabScrollListener
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi
import themes.resolveColorAttr

class ChatListUi(
    activity: Activity
) : ConstraintLayoutUi(activity), ScreenUi {

    /**
     * Declared first because recyclerView's scroll listener takes this button, and Kotlin runs
     * property initializers in declaration order. Declared below the list, fab would still be null
     * when FabScrollListener(fab) runs.
     */
    val fab: FloatingActionButton = FabViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).also {
        // Constraints in a ConstraintSet are keyed by view id, so each view gets its own id before
        // it is added and constrained.
        it.id = R.id.fab_create_chat
        addToLayout(it)
        it.setImageResource(R.drawable.msg_ic_create_chat_white)
        // The tint comes from a theme attribute resolved through the button's own context, so each
        // theme sets the button colour.
        it.backgroundTintList = ColorStateList.valueOf(
            it.context.resolveColorAttr(R.attr.messagingChatListCreateChatColor)
        )
        it.contentDescription = it.context.getString(R.string.toolbar_btn_create_chat_content_desс)
    }

    val recyclerView: RecyclerView = RecyclerViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).also {
        it.id = R.id.chat_list_recycler_view
        addToLayout(it)
        // With no item animator, adapter changes are applied without change animations.
        it.itemAnimator = null
        // Fixed size agrees with the constraints below, where both of the list's dimensions come
        // from constraints and not from its contents.
        it.setHasFixedSize(true)
        it.addOnScrollListener(FabScrollListener(fab))
    }

    /**
     * Unlike also, let returns the block's last value, so the property holds the BrickSlot2
     * wrapper, and the raw view is reached later through .view.
     */
    val toolbarSlot: BrickSlot2 = ToolbarSlotViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).let {
        it.id = R.id.chat_list_toolbar
        addToLayout(it)
        BrickSlot2(it)
    }

    val callIndicationSlot: BrickSlot2 = CallIndicationSlotViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).let {
        it.id = R.id.chat_list_call_indication_slot
        addToLayout(it)
        BrickSlot2(it)
    }

    val meetingIndicationSlot: BrickSlot2 = MeetingIndicationSlotViewCreator(ContextHelper.wrap(ctx, 0), 0, 0).let {
        it.id = R.id.chat_list_meeting_indication_slot
        addToLayout(it)
        BrickSlot2(it)
    }

    override fun ConstraintSetBuilder.constraints() {
        toolbarSlot.view.constrain {
            // The view stretches between the parent's start and end.
            width(MATCH_CONSTRAINT)
            height(WRAP_CONTENT)
            connect(
                ConstraintHelpers.connectSides(Side.TOP, Side.TOP, this, 0),
                ConstraintHelpers.connectSides(Side.START, Side.START, this, 0),
                ConstraintHelpers.connectSides(Side.END, Side.END, this, 0)
            )
        }

        // Top tied to the toolbar slot's bottom, so this slot sits directly under the toolbar and
        // moves down as the toolbar grows.
        callIndicationSlot.view.constrain {
            width(MATCH_CONSTRAINT)
            height(WRAP_CONTENT)
            connect(
                sidesTo(Side.TOP to Side.BOTTOM, toolbarSlot.view),
                ConstraintHelpers.connectSides(Side.START, Side.START, this, 0),
                ConstraintHelpers.connectSides(Side.END, Side.END, this, 0)
            )
        }

        // Chained under the call indication slot in the same way, so the stack runs toolbar, call
        // slot, meeting slot.
        meetingIndicationSlot.view.constrain {
            width(MATCH_CONSTRAINT)
            height(WRAP_CONTENT)
            connect(
                sidesTo(Side.TOP to Side.BOTTOM, callIndicationSlot.view),
                ConstraintHelpers.connectSides(Side.START, Side.START, this, 0),
                ConstraintHelpers.connectSides(Side.END, Side.END, this, 0)
            )
        }

        recyclerView.constrain {
            width(MATCH_CONSTRAINT)
            // The height stretches the list from the meeting slot's bottom to the parent's
            // bottom, so it takes all the height the three slots leave.
            height(MATCH_CONSTRAINT)
            connect(
                sidesTo(Side.TOP to Side.BOTTOM, meetingIndicationSlot.view),
                ConstraintHelpers.connectSides(Side.BOTTOM, Side.BOTTOM, this, 0),
                ConstraintHelpers.connectSides(Side.START, Side.START, this, 0),
                ConstraintHelpers.connectSides(Side.END, Side.END, this, 0)
            )
        }

        // Only bottom and end are connected, so the button keeps to the bottom end corner, dp(16)
        // from the bottom and dp(12) from the end, with a square dp(56) size.
        fab.constrain {
            width(dp(56))
            height(dp(56))
            connect(
                ConstraintHelpers.connectSides(Side.BOTTOM, Side.BOTTOM, this, 0).withMargin(
                    dp(16)
                ),
                ConstraintHelpers.connectSides(Side.END, Side.END, this, 0).withMargin(
                    dp(12)
                )
            )
        }
    }
}
