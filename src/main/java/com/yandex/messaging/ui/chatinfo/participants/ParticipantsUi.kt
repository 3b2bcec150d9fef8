/*
 * Lays out the participants screen as a vertical column: the toolbar, then a slot that starts
 * hidden, then a slot that fills the height. The init block builds both slot views through the two
 * creators with zero style values and wraps them in BrickSlot2 holders. layout() reads the views
 * back out of those holders. This works because Kotlin runs init before any member can be called.
 */
package com.yandex.messaging.ui.chatinfo.participants

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import args.ParticipantsArguments
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.VerticalLayout
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import contexts.ContextHelper
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi
import viewdsl.IncludeTarget
import viewdsl.LayoutScope

/**
 * Takes the toolbar UI and the screen arguments from outside and exposes both slot holders as
 * public fields.
 */
internal class ParticipantsUi(
    activity: Activity,
    val toolbarUi: ToolbarWithTitleUi,
    val arguments: ParticipantsArguments
) : LayoutUi(activity), ScreenUi {
    /**
     * This holder's view is set to GONE during init, so it takes no space in the column until its
     * visibility changes.
     */
    val hiddenSlot: BrickSlot2
    val listSlot: BrickSlot2

    init {
        val self: Any = this
        // This check runs once. When it is true, each view created here goes through include
        // before this class applies its own settings.
        val isIncludeTarget = self is IncludeTarget

        // Both style values are zero, so the creator builds BrickSlotView(context) from the
        // wrapped context. ctx can be read here because the LayoutUi constructor has already run.
        val hiddenView = BrickSlotViewCreator1.INSTANCE.invoke(ContextHelper.wrap(ctx, 0), 0, 0)
        if (isIncludeTarget) {
            (self as IncludeTarget).include(hiddenView)
        }
        // The creator's BrickSlotView branch already produced a BrickSlotView, so this cast
        // matches the view's real class.
        val hiddenSlotView = hiddenView as BrickSlotView
        val hiddenSlotHolder = BrickSlot2(hiddenSlotView)
        // The first slot starts hidden
        hiddenSlotView.visibility = View.GONE
        hiddenSlot = hiddenSlotHolder

        val listView = BrickSlotViewCreator2.INSTANCE.invoke(ContextHelper.wrap(ctx, 0), 0, 0)
        if (isIncludeTarget) {
            (self as IncludeTarget).include(listView)
        }
        val listSlotView = listView as BrickSlotView
        listSlot = BrickSlot2(listSlotView)
    }

    override fun LayoutScope.layout(): View {
        // Inside this extension, this is the LayoutScope receiver. It is cast to LayoutUi to read
        // its context, and the same receiver is checked for IncludeTarget below.
        val context = ContextHelper.wrap((this as LayoutUi).ctx, 0)
        val container = VerticalLayout(context)
        if (this is IncludeTarget) {
            include(container)
        }
        container.orientation = LinearLayout.VERTICAL
        val toolbar: ToolbarWithTitleUi = toolbarUi
        // Children are added in order, so the column reads toolbar, hidden slot, list.
        container.addChild(toolbar.root)
        // Channel arguments get the channel title, and every other case gets the generic
        // participants title.
        toolbar.titleView.setText(if (arguments.isChannel()) {
            R.string.channel_participants_screen_title
        } else {
            R.string.chat_info_participants
        })

        val hiddenSlotView = hiddenSlot.view
        container.addChild(hiddenSlotView)
        // The WRAP_CONTENT values are overwritten just below. The cast requires createLayoutParams
        // to return LinearLayout params, since the gravity field exists only there.
        val hiddenSlotParams = container.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val hiddenSlotLinearParams = hiddenSlotParams as LinearLayout.LayoutParams
        hiddenSlotLinearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        hiddenSlotLinearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        hiddenSlotLinearParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        hiddenSlotView.layoutParams = hiddenSlotParams

        val listSlotView = listSlot.view
        container.addChild(listSlotView)
        val listSlotParams = container.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val listSlotLinearParams = listSlotParams as LinearLayout.LayoutParams
        listSlotLinearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Unlike the hidden slot above, which wraps its content, the list slot is set to
        // MATCH_PARENT for its height as well as its width.
        listSlotLinearParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        listSlotLinearParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        listSlotView.layoutParams = listSlotParams

        return container
    }
}
