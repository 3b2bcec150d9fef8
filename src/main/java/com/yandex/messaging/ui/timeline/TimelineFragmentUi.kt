/*
 * Builds the chat timeline screen as one ConstraintLayout. The toolbar, the message timeline, two
 * floating buttons and a set of brick slots are each made by a small factory, given an id and
 * added to the layout. All of this happens in property initializers, so children are added in
 * declaration order. buildConstraints then places them. A chain of full-width bars runs down from
 * the toolbar, the timeline fills the space below them, and the input, delete-progress and
 * mini-app slots plus the floating buttons are pinned to the bottom.
 */
package com.yandex.messaging.ui.timeline

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.layouts.constraint.ConstraintLayoutUi
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder.Side
import com.yandex.messaging.views.BadgedFloatingActionButton
import constraints.ConstraintSides
import contexts.ContextHelper
import ru.yandex.mobile.gasstations.R
import screens.ScreenUi
import units.Dimens

/**
 * The toolbar UI is passed in, not created here. It becomes the content of the top view and is
 * also exposed through messengerToolbarHolder.
 */
class TimelineFragmentUi(activity: Activity, messengerToolbar: TimelineToolbarUi) : ConstraintLayoutUi(activity) {

    /**
     * Exposes the same toolbar object under the narrower ScreenUi<ViewGroup> type. The assignment
     * compiles only because TimelineToolbarUi is such a ScreenUi.
     */
    val messengerToolbarHolder: ScreenUi<ViewGroup> = messengerToolbar
    /**
     * Used only by miniAppSlot to read chat_input_height as whole pixels.
     */
    private val resources: Resources = activity.resources

    // Toolbar view; gets a generated id instead of a resource id
    private val rootView: ViewGroup = run {
        val generatedId = View.generateViewId()
        // The toolbar UI passed to the constructor is handed to the include factory. The view it
        // returns is what this layout adds as its top child.
        val view = TimelineFragmentUiSpecialIncludeDefault1(messengerToolbar).create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        if (generatedId != -1) {
            view.id = generatedId
        }
        // Kotlin runs property initializers top to bottom. Each add call therefore puts this view
        // first among the children, ahead of every slot and button declared below.
        add(view)
        // The include must produce a ViewGroup, otherwise this cast throws during construction.
        view as ViewGroup
    }
    private val timelineSlot: BrickSlot2 = run {
        // The timeline is added right after the toolbar. That puts it before all the bars that are
        // later constrained over its upper area.
        val view = TimelineFragmentUiSpecialBrickSlotDefault1.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        // ConstraintLayout resolves constraints through view ids. Every child therefore gets a
        // fixed resource id before add, and the constraints below refer to these ids.
        view.id = R.id.chat_timeline_slot
        add(view)
        // BrickSlot2 wraps the created BrickSlotView. A factory returning any other view type
        // fails this cast at construction.
        BrickSlot2(view as BrickSlotView)
    }
    private val scrollToBottomButton: BadgedFloatingActionButton = run {
        // The XML-layout factory must yield a BadgedFloatingActionButton, or the cast below
        // throws.
        val view = TimelineFragmentUiSpecialXmlLayoutDefault1().create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_scroll_to_bottom
        add(view)
        view as BadgedFloatingActionButton
    }
    private val mentionsButton: BadgedFloatingActionButton = run {
        // A second instance of the same button type with its own factory and id. Its position is
        // derived from scrollToBottomButton in buildConstraints.
        val view = TimelineFragmentUiSpecialXmlLayoutDefault2().create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.mentions_fab
        add(view)
        view as BadgedFloatingActionButton
    }
    private val searchToolbarSlot: BrickSlot2 = run {
        // This slot and the slots after it follow the same pattern: create, assign id, add, wrap.
        // Only the factory class and the id differ.
        val view = TimelineFragmentUiSpecialBrickSlotDefault2.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_search_toolbar_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val audioPlayerSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault3.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_audio_player
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val metadataSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault4.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_metadata
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val currentMeetingSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault5.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_current_meeting_indication
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val activeMeetingSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault6.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_active_meeting_indication
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val callIndicationSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault7.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_call_small_indication_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val pinnedMessageSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault8.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.pinned_message
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val translatorSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault9.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_translator
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val joinSuggestSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault10.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.join_suggest_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val inputSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault11.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.chat_input_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val mentionSuggestSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault12.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.mention_suggest_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val spamSuggestSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault13.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.spam_suggest_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val deleteProgressSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault14.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.delete_progress_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val updateOrganizationSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault15.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.update_organization_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }
    private val miniAppSlot: BrickSlot2 = run {
        val view = TimelineFragmentUiSpecialBrickSlotDefault16.INSTANCE.create(ContextHelper.wrap(ctx, 0), 0, 0) as View
        view.id = R.id.miniapp_slot
        add(view)
        BrickSlot2(view as BrickSlotView)
    }

    // Width 0 lets the view stretch between its start and end constraints
    override fun ConstraintSetBuilder.buildConstraints() {
        // The toolbar is the anchor of the vertical chain. It is pinned to the parent top and both
        // sides, and its height comes from its own content.
        constrainView(rootView) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    ConstraintSides.connect(Side.TOP, Side.TOP, this, 0),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // Each bar in the chain attaches its top to the bottom of the previous one. With
        // WRAP_CONTENT height, a bar that measures zero high leaves the next bar directly under
        // its predecessor.
        constrainSlot(searchToolbarSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    connectToView(Side.TOP to Side.BOTTOM, rootView),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // Chain so far: toolbar, then search toolbar, then audio player, then translator.
        constrainSlot(audioPlayerSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, searchToolbarSlot),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        constrainSlot(translatorSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, audioPlayerSlot),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // The metadata, current-meeting, active-meeting, call-indication and pinned-message bars
        // continue the chain below translatorSlot.
        constrainSlot(metadataSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, translatorSlot),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        constrainSlot(currentMeetingSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, metadataSlot),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        constrainSlot(activeMeetingSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, currentMeetingSlot),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        constrainSlot(callIndicationSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, activeMeetingSlot),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // pinnedMessageSlot ends the chain, hanging under callIndicationSlot.
        constrainSlot(pinnedMessageSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, callIndicationSlot),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // Also hangs under callIndicationSlot, the same anchor as pinnedMessageSlot. Unlike the
        // other bars, its height is fixed at Dimens.dp(64) instead of following its content.
        constrainSlot(joinSuggestSlot) {
            width(0)
            height(Dimens.dp(64))
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, callIndicationSlot),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // Height 0 between a top and a bottom constraint makes the timeline fill the vertical gap.
        // It starts at the bottom of translatorSlot, not at the end of the chain, so the bars from
        // metadataSlot through pinnedMessageSlot share its upper area. It ends at the parent
        // bottom, so the bottom-pinned slots share its lower area.
        constrainSlot(timelineSlot) {
            width(0)
            height(0)
            addConstraints(
                    connectToSlot(Side.TOP to Side.BOTTOM, translatorSlot),
                    ConstraintSides.connect(Side.BOTTOM, Side.BOTTOM, this, 0),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }

        // Input is pinned to the parent bottom only. It grows upward by its own content height and
        // has no link to the timeline above it.
        constrainSlot(inputSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    ConstraintSides.connect(Side.BOTTOM, Side.BOTTOM, this, 0),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // Height 0 stretches this slot from the toolbar bottom down to a point chat_input_height
        // above the parent bottom. The lowest band of that height is left to the input. Example:
        // if the dimension resolves to 50 px on a 1000 px tall parent, the slot ends at y = 950.
        constrainSlot(mentionSuggestSlot) {
            width(0)
            height(0)
            addConstraints(
                    connectToView(Side.TOP to Side.BOTTOM, rootView),
                    withMargin(
                            ConstraintSides.connect(Side.BOTTOM, Side.BOTTOM, this, 0),
                            Dimens.dimen(ctx, R.dimen.chat_input_height)
                    ),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // Sits in the bottom-end corner, inset by Dimens.dp(6) from the bottom and Dimens.dp(2)
        // from the end.
        constrainView(scrollToBottomButton) {
            width(WRAP_CONTENT)
            height(WRAP_CONTENT)
            margin(Side.BOTTOM, Dimens.dp(6))
            margin(Side.END, Dimens.dp(2))
            addConstraints(
                    ConstraintSides.connect(Side.BOTTOM, Side.BOTTOM, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // Start and end are both tied to scrollToBottomButton, which centres this button
        // horizontally over it. Its bottom sits Dimens.dp(48) above the other button's top. Moving
        // or resizing scrollToBottomButton moves this one too.
        constrainView(mentionsButton) {
            width(WRAP_CONTENT)
            height(WRAP_CONTENT)
            margin(Side.BOTTOM, Dimens.dp(48))
            addConstraints(
                    connectToView(Side.BOTTOM to Side.TOP, scrollToBottomButton),
                    connectToView(Side.START to Side.START, scrollToBottomButton),
                    connectToView(Side.END to Side.END, scrollToBottomButton)
            )
        }
        // Fixed at Dimens.dp(44) directly under the toolbar. That is the same top edge used by
        // searchToolbarSlot and mentionSuggestSlot.
        constrainSlot(spamSuggestSlot) {
            width(0)
            height(Dimens.dp(44))
            addConstraints(
                    connectToView(Side.TOP to Side.BOTTOM, rootView),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        // Same placement as inputSlot: full width and pinned to the parent bottom, so the two
        // occupy the same bottom band.
        constrainSlot(deleteProgressSlot) {
            width(0)
            height(WRAP_CONTENT)
            addConstraints(
                    ConstraintSides.connect(Side.BOTTOM, Side.BOTTOM, this, 0),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
        constrainSlot(updateOrganizationSlot) {
            width(0)
            height(0)
        }
        // WRAP_CONTENT width with both start and end tied to the parent centres this slot
        // horizontally. Its height is chat_input_height in whole pixels from
        // getDimensionPixelSize, and it is bottom-aligned, so it sits in the band the input and
        // the mention-suggest margin use.
        constrainSlot(miniAppSlot) {
            width(WRAP_CONTENT)
            height(resources.getDimensionPixelSize(R.dimen.chat_input_height))
            addConstraints(
                    ConstraintSides.connect(Side.BOTTOM, Side.BOTTOM, this, 0),
                    ConstraintSides.connect(Side.START, Side.START, this, 0),
                    ConstraintSides.connect(Side.END, Side.END, this, 0)
            )
        }
    }
}
