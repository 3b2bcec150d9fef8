/*
 * Lays out one row of the starred list in code on top of ConstraintLayoutBase. The row has an
 * avatar at the start, a one-line title beside it with a time stamp at the top end, and up to two
 * lines of content under the title. Each child property is built by its factory from a themed
 * Context, given a generated id and added to the layout in its initialiser, so the children exist
 * in declaration order by the time init runs. applyConstraints places them relative to the row and
 * to each other. init makes the row itself a clickable, focusable 84dp item with its own
 * background.
 */
package com.yandex.messaging.ui.starred

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.constraint.ConstraintLayoutBase
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder
import com.yandex.dsl.views.layouts.constraint.ConstraintSetBuilder.Side
import com.yandex.messaging.internal.avatar.AvatarImageView
import com.yandex.messaging.views.AppCompatEmojiTextView
import constraints.ConstraintSides
import contexts.ContextHelper
import dimens.DimenUtils
import ru.yandex.mobile.gasstations.R

class StarredListItemUi(context: Context) : ConstraintLayoutBase(context) {

    val avatarView: AvatarImageView = run {
        // Each child needs a fresh id because the constraint links below name their targets by
        // view id.
        val viewId = View.generateViewId()
        // Passing 0, 0 sends the factory down its unstyled path, so the avatar's look comes from
        // the Messaging_ChatListAvatarView theme on the Context.
        val view = AvatarViewFactory(ContextHelper.themed(ctx, R.style.Messaging_ChatListAvatarView), 0, 0)
        if (viewId != View.NO_ID) {
            view.id = viewId
        }
        // Adding happens during property initialisation, so the order avatar, title, time, content
        // is also the child order.
        addToLayout(view)
        view
    }

    val titleView: AppCompatEmojiTextView = run {
        val viewId = View.generateViewId()
        val view = TitleViewFactory(ContextHelper.themed(ctx, R.style.Messaging_ChatListItemTitle), 0, 0)
        if (viewId != View.NO_ID) {
            view.id = viewId
        }
        addToLayout(view)
        // With one line and an end ellipsis, a long title is cut short before the time view
        // instead of wrapping.
        view.ellipsize = TextUtils.TruncateAt.END
        view.maxLines = 1
        view
    }

    val timeView: TextView = run {
        val viewId = View.generateViewId()
        // With 0, 0 TimeViewFactory returns an AppCompatTextView; this property exposes it only as
        // TextView.
        val view = TimeViewFactory(ContextHelper.themed(ctx, R.style.Messaging_ChatListItemTime), 0, 0)
        if (viewId != View.NO_ID) {
            view.id = viewId
        }
        addToLayout(view)
        view
    }

    val contentView: AppCompatEmojiTextView = run {
        val viewId = View.generateViewId()
        val view = ContentViewFactory(ContextHelper.themed(ctx, R.style.Messaging_ChatListItemContent), 0, 0)
        if (viewId != View.NO_ID) {
            view.id = viewId
        }
        addToLayout(view)
        view.ellipsize = TextUtils.TruncateAt.END
        // Content may wrap once, then ends in an ellipsis when the text does not fit.
        view.maxLines = 2
        view
    }

    override fun ConstraintSetBuilder.applyConstraints() {
        avatarView {
            size = DimenUtils.dimen(ctx, R.dimen.chat_list_item_avatar_height_and_width)
            // Height is reset after size so the avatar stretches between its top and bottom
            // links; in an 84dp row that leaves 84 - 9 - 9 = 66dp.
            height = ConstraintSet.MATCH_CONSTRAINT
            addConstraints(
                    ConstraintSides.link(Side.TOP, Side.TOP, this, 0) offset DimenUtils.dp(9),
                    ConstraintSides.link(Side.BOTTOM, Side.BOTTOM, this, 0) offset DimenUtils.dp(9),
                    ConstraintSides.link(Side.START, Side.START, this, 0) offset DimenUtils.dp(9)
            )
        }

        // Sized by its text and pinned 7dp from the top and 10dp from the end. The title's end
        // hangs off this view's start, so a longer time narrows the title.
        timeView {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            addConstraints(
                    ConstraintSides.link(Side.TOP, Side.TOP, this, 0) offset DimenUtils.dp(7),
                    ConstraintSides.link(Side.END, Side.END, this, 0) offset DimenUtils.dp(10)
            )
        }

        titleView {
            // MATCH_CONSTRAINT stretches the title between 10dp past the avatar's end and 7dp
            // before the time's start. Its top is level with the avatar's top, which is 9dp down.
            width = ConstraintSet.MATCH_CONSTRAINT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            addConstraints(
                    (Side.TOP to Side.TOP) linkTo avatarView,
                    ((Side.START to Side.END) linkTo avatarView) offset DimenUtils.dp(10),
                    ((Side.END to Side.START) linkTo timeView) offset DimenUtils.dp(7)
            )
        }

        // Content spans from the title's bottom to the avatar's bottom and starts where the title
        // starts, so the two texts share a start edge. Its end stops
        // chat_list_item_content_margin_right short of the row's end.
        contentView {
            width = ConstraintSet.MATCH_CONSTRAINT
            height = ConstraintSet.MATCH_CONSTRAINT
            addConstraints(
                    (Side.TOP to Side.BOTTOM) linkTo titleView,
                    (Side.BOTTOM to Side.BOTTOM) linkTo avatarView,
                    (Side.START to Side.START) linkTo titleView,
                    ConstraintSides.link(Side.END, Side.END, this, 0) offset
                            DimenUtils.dimen(ctx, R.dimen.chat_list_item_content_margin_right)
            )
        }
    }

    init {
        ViewBindings.setBackground(rootView, R.drawable.msg_bg_chat_list_item)
        rootView.apply {
            isClickable = true
            isFocusable = true
            minimumHeight = DimenUtils.dp(84)
            val height = DimenUtils.dp(84)
            // Existing layoutParams are kept. Only a row with none yet gets full width and an 84dp
            // height, the same as its minimum.
            layoutParams = layoutParams ?: ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height)
        }
    }

}
