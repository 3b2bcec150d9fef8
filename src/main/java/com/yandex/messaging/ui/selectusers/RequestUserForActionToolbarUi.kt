/*
 * Builds a toolbar holding a search field, a clear button and an indeterminate spinner at its end,
 * plus a title stacked over a subtitle. Each view is created once, as the object is constructed,
 * by one of the creator objects from a wrapped context. It is offered to the Ui through
 * IncludeTarget when the Ui is one, and then configured in place. customLayout later adds those
 * same instances to the toolbar scope it receives. Only the title starts visible; the search
 * field, clear button, spinner and subtitle all start GONE.
 */
package com.yandex.messaging.ui.selectusers

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.yandex.alicekit.core.views.FixedProgressBar
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.ToolbarView as ToolbarLayoutScope
import com.yandex.dsl.views.layouts.VerticalLayout
import com.yandex.messaging.ui.toolbar.BaseBackButtonBrick
import com.yandex.messaging.ui.toolbar.MessengerToolbarConfig
import com.yandex.messaging.ui.toolbar.MessengerToolbarUi
import com.yandex.messaging.views.AppCompatEmojiTextView
import com.yandex.messaging.views.SearchEditText

import contexts.ContextHelper

import metrics.Dimens

import ru.yandex.mobile.gasstations.R

import dagger.Lazy as Provider

import screen.ScreenUi
import viewdsl.ChildScope as ToolbarScope
import viewdsl.IncludeTarget

/**
 * The five views are public properties, so code outside can show, hide and fill them; this class
 * only sets their starting state and placement.
 */
class RequestUserForActionToolbarUi(activity: Activity, config: MessengerToolbarConfig, counterBrick: Provider<BaseBackButtonBrick>) : MessengerToolbarUi(activity, config, counterBrick), ScreenUi {

    /**
     * Both style values are 0, so SearchEditViewCreator takes its plain table and hands
     * SearchEditText::class.java to CustomViewFactory. also runs before apply, so the Ui is
     * offered the view before any setting below is made.
     */
    public val searchEdit: SearchEditText = SearchEditViewCreator.invoke(ContextHelper.wrap(ctx, 0), 0, 0).also { view ->
        // A Ui that collects its views gets every newly created one
        val ui: Any = this
        if (ui is IncludeTarget) ui.include(view)
    }.apply {
        setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        setHint(R.string.messaging_toolbar_search_input_text_hint)
        // The one-argument setTextSize is in scaled pixels.
        setTextSize(16.0f)
        // Adds 4 pixels of extra spacing between lines while passing back the current multiplier,
        // so only the additive part changes.
        setLineSpacing(4.0f, getLineSpacingMultiplier())
        ViewBindings.setTextColorAttr(this, R.attr.messagingCommonTextPrimaryColor)
        // Unlike the text colour, which follows a theme attribute, the hint colour is fixed and
        // ignores the theme.
        setHintTextColor(Color.parseColor("#919cb5"))
        // Drops the default edit field background drawable.
        setBackground(null)
        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        // setImportantForAutofill exists only from API 26, so the call is guarded. NO keeps
        // autofill off the search field.
        if (Build.VERSION.SDK_INT >= 26) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
        }
        // With GONE the field takes no room in the toolbar until it is shown.
        setVisibility(View.GONE)
        setId(com.yandex.passport.R.id.search_edit_frame)
    }

    /**
     * With 0, 0 ImageViewCreator returns an AppCompatImageView built with a null attribute set.
     */
    public val clearButton: ImageView = ImageViewCreator.invoke(ContextHelper.wrap(ctx, 0), 0, 0).also { view ->
        val ui: Any = this
        if (ui is IncludeTarget) ui.include(view)
    }.apply {
        ImageBindings.setImageResource(this, R.drawable.msg_ic_clear)
        setVisibility(View.GONE)
    }

    /**
     * FixedProgressBarCreator has no branch for FixedProgressBar, so the view comes from
     * CustomViewFactory.
     */
    public val progressBar: FixedProgressBar = FixedProgressBarCreator.invoke(ContextHelper.wrap(ctx, 0), 0, 0).also { view ->
        val ui: Any = this
        if (ui is IncludeTarget) ui.include(view)
    }.apply {
        setIndeterminate(true)
        // The spinner drawable is resolved through the view's own context, the wrapped one, so it
        // follows that context's theme.
        val context = getContext()
        setIndeterminateDrawable(context.getDrawable(R.drawable.msg_anim_spinner))
        setVisibility(View.GONE)
    }

    /**
     * The style resource goes to ContextHelper.wrap and not to the creator's style arguments, so
     * the creator still receives 0, 0 and uses its plain table.
     */
    public val titleView: AppCompatEmojiTextView = EmojiTextViewCreator.invoke(ContextHelper.wrap(ctx, R.style.MessagingToolbar_Text), 0, 0).also { view ->
        val ui: Any = this
        if (ui is IncludeTarget) ui.include(view)
    }.apply {
        setCompoundDrawablePadding(Dimens.dp(12))
        setGravity(Gravity.CENTER_VERTICAL)
    }

    /**
     * TextViewCreator with 0, 0 yields an AppCompatTextView, not the framework TextView its styled
     * table would build.
     */
    public val subtitleView: TextView = TextViewCreator.invoke(ContextHelper.wrap(ctx, R.style.MessagingToolbar_Status), 0, 0).also { view ->
        val ui: Any = this
        if (ui is IncludeTarget) ui.include(view)
    }.apply {
        setCompoundDrawablePadding(Dimens.dp(2))
        ViewBindings.setTextColorAttr(this, R.attr.messagingCommonTextSecondaryColor)
        setTextSize(13.0f)
        // Hidden at start, so the vertical stack holds only the title, centred by the stack's
        // gravity.
        setVisibility(View.GONE)
    }

    /**
     * Each child's params are requested as WRAP_CONTENT from the scope and then overwritten, so
     * only the values assigned afterwards take effect.
     */
    override fun ToolbarScope<Toolbar.LayoutParams>.customLayout() {
        // Throws ClassCastException if the scope passed in is not a ToolbarView, because addChild
        // is called on that type.
        val toolbarLayout = this as ToolbarLayoutScope
        toolbarLayout.addChild(searchEdit) {
            val params = this@customLayout.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The cast to Toolbar.LayoutParams gives access to its gravity field.
            val toolbarParams = params as Toolbar.LayoutParams
            // The search field stretches over the toolbar's free width and full height.
            toolbarParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            toolbarParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            toolbarParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            setLayoutParams(params)
        }
        toolbarLayout.addChild(clearButton) {
            val params = this@customLayout.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val toolbarParams = params as Toolbar.LayoutParams
            toolbarParams.width = Dimens.dp(24)
            toolbarParams.height = Dimens.dp(24)
            toolbarParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            toolbarParams.setMarginEnd(Dimens.dp(16))
            setLayoutParams(params)
        }
        // The progress bar gets the same size, END gravity and end margin as the clear button, so
        // both sit in the same spot at the toolbar's end.
        toolbarLayout.addChild(progressBar) {
            val params = this@customLayout.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val toolbarParams = params as Toolbar.LayoutParams
            toolbarParams.width = Dimens.dp(24)
            toolbarParams.height = Dimens.dp(24)
            toolbarParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            // Like the clear button's margin, this margin sits on the end side in every layout
            // direction.
            toolbarParams.setMarginEnd(Dimens.dp(16))
            setLayoutParams(params)
        }
        val verticalLayout = VerticalLayout(ContextHelper.wrap(this.ctx, 0))
        // The stack is attached before its params are set; setLayoutParams on an attached view
        // requests a new layout.
        toolbarLayout.addChild(verticalLayout)
        verticalLayout.setOrientation(LinearLayout.VERTICAL)
        verticalLayout.setGravity(Gravity.CENTER_VERTICAL)
        // These params are built directly as Toolbar.LayoutParams rather than through the scope.
        // They are typed as MarginLayoutParams for setMarginStart, and their width is then widened
        // to MATCH_PARENT.
        val layoutParams: ViewGroup.MarginLayoutParams = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.setMarginStart(Dimens.dp(8))
        verticalLayout.setLayoutParams(layoutParams)
        verticalLayout.addChild(titleView) {
            // These params come from the vertical layout, not the toolbar scope, and are cast to
            // LinearLayout.LayoutParams so the title is laid out as a LinearLayout child.
            val params = verticalLayout.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val linearParams = params as LinearLayout.LayoutParams
            linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setLayoutParams(params)
        }
        // The subtitle lands under the title because a vertical LinearLayout stacks children in
        // the order they are added.
        verticalLayout.addChild(subtitleView) {
            val params = verticalLayout.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val linearParams = params as LinearLayout.LayoutParams
            linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setLayoutParams(params)
        }
    }
}
