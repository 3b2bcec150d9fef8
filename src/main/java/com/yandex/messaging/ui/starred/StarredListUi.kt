/*
 * Builds a starred-messages screen entirely in code: a vertical column with a supplied toolbar,
 * titled from a string resource, above a frame that stacks a message list and a centered
 * empty-state block. The list, the empty block and the frame are properties built in declaration
 * order while the instance is constructed, and layout() then attaches the toolbar root and the
 * frame. Nothing here sets an adapter or changes which of the two stacked views is visible, so
 * code holding this object must do both through recyclerView and emptyView. Every typed view comes
 * from createTypedView, which maps the requested class to a concrete view and picks constructors
 * by whether style arguments are nonzero.
 */
package com.yandex.messaging.ui.starred

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.layouts.FrameLayoutScope as FrameLayout
import com.yandex.dsl.views.layouts.VerticalLayout
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi
import participantslist.DividerItemDecoration as ListItemDecoration
import metrics.Dimens.dp
import ru.yandex.mobile.gasstations.R
import contexts.ContextHelper
import viewdsl.CustomViewFactory
import viewdsl.LayoutScope
import viewdsl.IncludeTarget
import switchview.SwitchView

/**
 * Takes the toolbar UI from outside and only places its root and sets its title, so that object
 * must not already have a parent when layout() runs.
 */
class StarredListUi(activity: Activity, val toolbarUi: ToolbarWithTitleUi): LayoutUi(activity) {
    val recyclerView: RecyclerView = createTypedView<RecyclerView>(ContextHelper.wrap(ctx, 0)).apply {
        // A UI that can hold children takes every view created for it
        if ((this@StarredListUi as Any) is IncludeTarget) {
            ((this@StarredListUi as Any) as IncludeTarget).include(this)
        }
        // A vertical LinearLayoutManager shows items as a single top-to-bottom column.
        layoutManager = LinearLayoutManager(activity).apply {
            orientation = RecyclerView.VERTICAL
            // When the list is detached from the window, its child views go back to the recycled
            // view pool instead of staying attached to the list.
            recycleChildrenOnDetach = true
        }

        // The decoration is added once, during construction, so building this UI again makes a new
        // list rather than adding a second decoration to the same one.
        addItemDecoration(ListItemDecoration(activity))
        // The size can be treated as fixed because content gives the list MATCH_PARENT on both
        // axes, so adapter changes need not remeasure the list itself.
        setHasFixedSize(true)
    }

    /**
     * The empty state is a frame wrapping a fixed-width, centered column with a title and a
     * shorter line of text.
     */
    val emptyView: FrameLayout = FrameLayout(ContextHelper.wrap(ctx, 0)).apply {
        if ((this@StarredListUi as Any) is IncludeTarget) {
            ((this@StarredListUi as Any) as IncludeTarget).include(this)
        }
        // Keeps any params the include step may have set and falls back to full width and wrapped
        // height only when there are none.
        layoutParams = layoutParams
            ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val root = VerticalLayout(ContextHelper.wrap(this.ctx, 0))
        addChild(root)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        // Adds 24 dp above and below the column while keeping its existing left and right padding.
        val verticalPadding = dp(24)
        root.setPadding(root.paddingLeft, verticalPadding, root.paddingRight, verticalPadding)

        // With defStyleRes nonzero, createTypedView takes its styled branch, so this becomes a
        // plain TextView built with defStyleAttr 0 and the Messaging_Text style.
        val title = createTypedView<TextView>(ContextHelper.wrap(root.ctx, 0), 0, R.style.Messaging_Text)
        root.addChild(title)
        title.gravity = Gravity.CENTER_HORIZONTAL
        title.setText(R.string.messaging_starred_messages_empty_title)
        title.layoutParams = title.layoutParams
            ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Built the same way as the title but with the Messaging_Subtitle2 style.
        val text = createTypedView<TextView>(ContextHelper.wrap(root.ctx, 0), 0, R.style.Messaging_Subtitle2)
        root.addChild(text)
        text.gravity = Gravity.CENTER_HORIZONTAL
        text.setText(R.string.messaging_starred_messages_empty_text)
        val currentParams = text.layoutParams
        // Reuses margin-capable params if adding the child already produced them, because only
        // MarginLayoutParams can carry the top margin set below.
        val lp = if (currentParams is ViewGroup.MarginLayoutParams) {
            currentParams
        } else {
            ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Leaves a 4 dp gap between the title and this text.
        lp.topMargin = dp(4)
        text.layoutParams = lp

        // The column is 295 dp wide, with its height following its content, and is centered inside
        // the empty-state frame; the final gravity assignment is the one that applies.
        root.layoutParams = android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply {
                gravity = android.widget.FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY
                width = dp(295)
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
    }

    /**
     * Must stay declared after recyclerView and emptyView, since property initializers run top to
     * bottom and this one adds both; placed earlier, it would read them before they are set.
     */
    val content: FrameLayout = FrameLayout(ContextHelper.wrap(ctx, 0)).apply {
        if ((this@StarredListUi as Any) is IncludeTarget) {
            ((this@StarredListUi as Any) as IncludeTarget).include(this)
        }
        // Added first, the list sits under the empty view in the frame and fills all of it.
        addChild(recyclerView) {
            layoutParams = this@apply.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        addChild(emptyView) {
            // Starts hidden, so the list is what shows by default; nothing in this class makes it
            // visible.
            visibility = View.GONE

            // The frame's params are cast to FrameLayout.LayoutParams so that gravity can center
            // the empty block both ways.
            val params = this@apply.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                as android.widget.FrameLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            layoutParams = params
        }
    }

    /**
     * Assembles the screen from views already built by the properties, so it adds existing
     * instances instead of making new ones on each call.
     */
    override fun LayoutScope.layout(): View = VerticalLayout(ContextHelper.wrap((this as LayoutUi).ctx, 0)).apply {
        // Unlike the property blocks, this checks the layout scope receiver, not the StarredListUi
        // instance, for IncludeTarget.
        if ((this@layout as Any) is IncludeTarget) {
            ((this@layout as Any) as IncludeTarget).include(this)
        }
        orientation = LinearLayout.VERTICAL
        val toolbar: ToolbarWithTitleUi = toolbarUi
        addChild(toolbar.root)
        // The title is set after the toolbar root is added; only the titleView of the supplied
        // toolbar is touched.
        ViewBindings.setTextResource(toolbar.titleView, R.string.messaging_starred_messages)
        // With MATCH_PARENT height in a vertical LinearLayout, the frame takes the height left
        // below the toolbar.
        addChild(content) {
            val params = this@apply.createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                as LinearLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams = params
        }
    }
}

/**
 * Returns a new view for the reified type T; the closing cast is checked at run time because T is
 * reified, so a factory result that is not a T throws ClassCastException.
 */
private inline fun <reified T: View> LayoutUi.createTypedView(context: Context, defStyleAttr: Int = 0, defStyleRes: Int = 0): T {
    return (
        if (defStyleAttr == 0 && defStyleRes == 0) {
            when {
                T::class == TextView::class || T::class == AppCompatTextView::class -> AppCompatTextView(context)
                T::class == Button::class -> Button(context)
                T::class == ImageView::class || T::class == AppCompatImageView::class -> AppCompatImageView(context, null)
                T::class == EditText::class || T::class == AppCompatEditText::class -> AppCompatEditText(context, null)
                T::class == Spinner::class -> Spinner(context)
                T::class == ImageButton::class || T::class == AppCompatImageButton::class -> AppCompatImageButton(context, null)
                T::class == CheckBox::class || T::class == AppCompatCheckBox::class -> AppCompatCheckBox(context, null)
                T::class == RadioButton::class || T::class == AppCompatRadioButton::class -> AppCompatRadioButton(context)
                T::class == RadioGroup::class -> RadioGroup(context)
                T::class == CheckedTextView::class -> CheckedTextView(context)
                T::class == AutoCompleteTextView::class -> AutoCompleteTextView(context)
                T::class == MultiAutoCompleteTextView::class -> MultiAutoCompleteTextView(context)
                T::class == RatingBar::class || T::class == AppCompatRatingBar::class -> AppCompatRatingBar(context)
                T::class == SeekBar::class || T::class == AppCompatSeekBar::class -> AppCompatSeekBar(context, null)
                T::class == ProgressBar::class -> ProgressBar(context)
                T::class == Space::class -> Space(context)
                T::class == BrickSlotView::class -> BrickSlotView(context)
                T::class == RecyclerView::class -> RecyclerView(context, null)
                T::class == View::class -> View(context)
                T::class == Toolbar::class -> Toolbar(context, null)
                T::class == FloatingActionButton::class -> FloatingActionButton(context, null)
                // A SwitchCompat request produces a SwitchView given a switchStyle attribute as
                // its default style.
                T::class == SwitchCompat::class -> SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                // Fallback to custom view factory
                else -> CustomViewFactory.createView(T::class.java, context)
            }
        } else {
            // With any style argument, each class maps to itself; AppCompat and a few other
            // constructors take only defStyleAttr, so defStyleRes does not reach them, while
            // platform classes receive both values.
            when {
                T::class == TextView::class -> TextView(context, null, defStyleAttr, defStyleRes)
                T::class == AppCompatTextView::class -> AppCompatTextView(context, null, defStyleAttr)
                T::class == Button::class -> Button(context, null, defStyleAttr, defStyleRes)
                T::class == ImageView::class -> ImageView(context, null, defStyleAttr, defStyleRes)
                T::class == AppCompatImageView::class -> AppCompatImageView(context, null, defStyleAttr)
                T::class == EditText::class -> EditText(context, null, defStyleAttr, defStyleRes)
                T::class == AppCompatEditText::class -> AppCompatEditText(context, null, defStyleAttr)
                T::class == Spinner::class -> Spinner(context, null, defStyleAttr, defStyleRes)
                T::class == ImageButton::class -> ImageButton(context, null, defStyleAttr, defStyleRes)
                T::class == AppCompatImageButton::class -> AppCompatImageButton(context, null, defStyleAttr)
                T::class == CheckBox::class -> CheckBox(context, null, defStyleAttr, defStyleRes)
                T::class == AppCompatCheckBox::class -> AppCompatCheckBox(context, null, defStyleAttr)
                T::class == RadioButton::class -> RadioButton(context, null, defStyleAttr, defStyleRes)
                T::class == AppCompatRadioButton::class -> AppCompatRadioButton(context, null, defStyleAttr)
                T::class == CheckedTextView::class -> CheckedTextView(context, null, defStyleAttr, defStyleRes)
                T::class == AutoCompleteTextView::class -> AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                T::class == MultiAutoCompleteTextView::class -> MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                T::class == RatingBar::class -> RatingBar(context, null, defStyleAttr, defStyleRes)
                T::class == AppCompatRatingBar::class -> AppCompatRatingBar(context, null, defStyleAttr)
                T::class == SeekBar::class -> SeekBar(context, null, defStyleAttr, defStyleRes)
                T::class == AppCompatSeekBar::class -> AppCompatSeekBar(context, null, defStyleAttr)
                T::class == ProgressBar::class -> ProgressBar(context, null, defStyleAttr, defStyleRes)
                T::class == Space::class -> Space(context, null, defStyleAttr, defStyleRes)
                T::class == BrickSlotView::class -> BrickSlotView(context, defStyleAttr, defStyleRes)
                T::class == RecyclerView::class -> RecyclerView(context, null, defStyleAttr)
                T::class == Toolbar::class -> Toolbar(context, null, defStyleAttr)
                T::class == View::class -> View(context, null, defStyleAttr, defStyleRes)
                T::class == FloatingActionButton::class -> FloatingActionButton(context, null, defStyleAttr)
                // In the styled branch SwitchView gets only defStyleAttr, so a nonzero defStyleRes
                // is not passed on for switches.
                T::class == SwitchCompat::class -> SwitchView(context, defStyleAttr)
                // Fallback to custom view factory
                else -> CustomViewFactory.createView(T::class.java, context, defStyleAttr, defStyleRes)
            }
        }
        ) as T
}
