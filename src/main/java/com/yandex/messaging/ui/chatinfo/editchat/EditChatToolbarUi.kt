/*
 * Builds the edit-chat toolbar: a bold title on the start side and, pinned to the end, a frame in
 * which a save button and a progress bar share one slot. The init block creates the three views
 * through the creators' shared instances with zero style ids, styles them, and stores them in
 * public fields. customLayout then reads those fields to attach the views to the toolbar, so the
 * fields must be set before it runs. The save button starts disabled and the progress bar starts
 * gone, and nothing in this class changes either state.
 */
package com.yandex.messaging.ui.chatinfo.editchat

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.FrameLayoutScope
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarUi
import metrics.Dimens
import androidx.core.content.res.ResourcesCompat
import dagger.Lazy
import ru.yandex.mobile.gasstations.R
import contexts.ContextHelper
import viewdsl.ChildScope
import viewdsl.IncludeTarget

/**
 * Constructor arguments go unchanged to MessengerToolbarUi; this subclass adds only the three
 * views and where they sit in the toolbar.
 */
class EditChatToolbarUi(
    activity: Activity,
    config: MessengerToolbarUi.ToolbarConfig,
    counterBrick: Lazy<BaseBackButtonBrick>
) : MessengerToolbarUi(activity, config, counterBrick) {
    @JvmField
    val titleView: TextView

    @JvmField
    val saveButton: TextView

    @JvmField
    val progressBar: ProgressBar

    init {
        // With both ids 0, TitleViewCreator takes its zero path and returns an AppCompatTextView,
        // which is why the TextView cast below holds.
        val titleCandidate = TitleViewCreator.instance(ContextHelper.wrap(ctx, 0), 0, 0)
        // Created views are handed to this UI right away when it is itself an include target
        val isIncludeTarget = (this as Any) is IncludeTarget
        if (isIncludeTarget) {
            (this as IncludeTarget).include(titleCandidate)
        }
        // This cast throws ClassCastException if the creator ever returns a view that is not a
        // TextView.
        val textView = titleCandidate as TextView
        textView.setTypeface(ResourcesCompat.getFont(textView.context, R.font.ya_bold))
        textView.setText(R.string.messaging_edit_chat_title)
        ViewBindings.setTextColorAttr(textView, R.attr.messagingCommonTextPrimaryColor)
        // The textSize property is in sp, so 16f means 16 sp and follows the user's font-size
        // setting.
        textView.textSize = 16f
        this.titleView = textView
        // The button style resource goes to ContextHelper.wrap, not to the creator's style
        // arguments, so the creator still sees 0 and 0 and returns an AppCompatTextView.
        val saveCandidate = SaveViewCreator.instance(
            ContextHelper.wrap(ctx, R.style.Messaging_Button_Borderless_Colored),
            0,
            0
        )
        if (isIncludeTarget) {
            (this as IncludeTarget).include(saveCandidate)
        }
        val textView2 = saveCandidate as TextView
        // The fixed id lets other code find this button with findViewById.
        textView2.id = R.id.messenger_edit_chat_save_btn
        textView2.setText(R.string.messaging_edit_chat_apply_changes)
        textView2.isEnabled = false
        this.saveButton = textView2
        // Zero ids make ProgressBarCreator call the one-argument ProgressBar constructor, which
        // uses the theme's default progress-bar style until the drawable swap below.
        val progressCandidate = ProgressBarCreator.instance(ContextHelper.wrap(ctx, 0), 0, 0)
        if (isIncludeTarget) {
            (this as IncludeTarget).include(progressCandidate)
        }
        val progressBar = progressCandidate as ProgressBar
        progressBar.indeterminateDrawable = progressBar.context
            .getDrawable(R.drawable.msg_anim_connection_progress_chat_list_black)
        // GONE rather than INVISIBLE: a FrameLayout leaves gone children out of measurement, so
        // while the bar is hidden the end frame is only as wide as the save button.
        progressBar.visibility = View.GONE
        this.progressBar = progressBar
    }

    /**
     * The title goes straight into the toolbar. The save button and progress bar go into a
     * separate frame, so both can occupy the same slot at the toolbar's end.
     */
    override fun ChildScope<Toolbar.LayoutParams>.customLayout() {
        // container and toolbarLayout are both the receiver scope, kept under two names.
        val container = this
        val toolbarLayout = this
        toolbarLayout.addChild(this@EditChatToolbarUi.titleView) {
            val title = this
            val params = container.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // This cast holds because the scope is typed with Toolbar.LayoutParams.
            val toolbarParams = params as Toolbar.LayoutParams
            toolbarParams.gravity = Gravity.CENTER_VERTICAL
            toolbarParams.marginStart = Dimens.dp(16)
            toolbarParams.marginEnd = Dimens.dp(16)
            title.layoutParams = params
        }
        val layoutView = FrameLayoutScope(ContextHelper.wrap(container.ctx, 0))
        toolbarLayout.addChild(layoutView)
        // The frame wraps its width and matches the toolbar height, so children can center
        // vertically in it.
        val lParams = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // END | CENTER_VERTICAL pins the frame to the end of the toolbar.
        lParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        layoutView.layoutParams = lParams
        layoutView.addChild(this@EditChatToolbarUi.saveButton) {
            val button = this
            val params = layoutView.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val frameParams = params as FrameLayout.LayoutParams
            frameParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            frameParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            frameParams.gravity = Gravity.END
            button.layoutParams = params
        }
        // Once visible, the bar takes a Dimens.dp(18) square plus Dimens.dp(16) margins on each
        // side, so the frame needs at least 18 + 16 + 16 = 50 of those units of width. The bar
        // stays centered vertically, 16 units from the frame's end, drawn over the button's area.
        layoutView.addChild(this@EditChatToolbarUi.progressBar) {
            val bar = this
            val params = layoutView.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val frameParams = params as FrameLayout.LayoutParams
            frameParams.width = Dimens.dp(18)
            frameParams.height = Dimens.dp(18)
            frameParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            val margin = Dimens.dp(16)
            frameParams.setMargins(margin, margin, margin, margin)
            bar.layoutParams = params
        }
    }
}
