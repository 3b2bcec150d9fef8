/*
 * Inflates a layout with a close button, a content frame and two buttons, and exposes them through
 * binding. render replaces the content each time and shows a button only when it has a state. show
 * attaches this view over an activity's content frame, and close detaches it. Dismissal is this
 * root view's click listener, so it fires only for taps that no child handles.
 */
package com.yandex.bank.widgets.common.bottomsheet

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import ru.yandex.mobile.gasstations.R

/**
 * A sheet at the bottom of the screen with a close button over its content and its buttons (hidden
 * without a state); a tap outside the sheet dismisses it.
 */
class BottomSheetDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    data class State(
        val contentView: ContentView,
        val primary: BankButtonView.State? = null,
        val secondary: BankButtonView.State? = null,
        val background: Background = Background.DEFAULT
    ) {
        sealed interface ContentView
        /**
         * create is called on every render, so each render gets a new view.
         */
        class CustomViewContent(val create: () -> View) : ContentView

        /** A title over a description. */
        data class Content(val title: Text, val description: Text) : ContentView
        enum class Background { DEFAULT, TRANSPARENT }
    }

    class Binding(val closeButton: ImageButton, val content: FrameLayout, val primaryButton: BankButtonView, val secondaryButton: BankButtonView)

    val binding: Binding

    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_bottom_sheet_dialog_view, this, true)
        // Looked up once after inflation. Every id must exist in the layout, because these Binding
        // fields are non-null.
        binding = Binding(findViewById(R.id.closeButton), findViewById(R.id.bottomSheetContent), findViewById(R.id.primaryButton), findViewById(R.id.secondaryButton))
    }

    fun render(state: State) {
        // Removes the previous content first, so repeated renders never stack views.
        binding.content.removeAllViews()
        // Content is flattened into one TextView, with the title and description joined by a
        // newline.
        binding.content.addView(when (val content = state.contentView) {
            is State.CustomViewContent -> content.create()
            is State.Content -> TextView(context).apply { text = "${content.title.toCharSequence(context)}\n${content.description.toCharSequence(context)}" }
        })
        listOf(binding.primaryButton to state.primary, binding.secondaryButton to state.secondary).forEach { (button, buttonState) ->
            button.isVisible = buttonState != null
            // The state is passed as the button's new params. A null state only hides the button
            // and leaves its previous params as they were.
            if (buttonState != null) button.render { buttonState }
        }
        // Only TRANSPARENT changes the background, to colour 0 (fully transparent). DEFAULT leaves
        // the current background unchanged.
        if (state.background == State.Background.TRANSPARENT) setBackgroundColor(0)
    }

    fun setState(state: State) = render(state)

    /** Shows the sheet over [activity]'s content; [tag] names it there. */
    fun show(activity: Activity, tag: String?) {
        this.tag = tag
        // Fills the activity's content frame. As the last child added, it draws over the existing
        // content.
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Does nothing while the view has no ViewGroup parent.
     */
    fun close() {
        (parent as? ViewGroup)?.removeView(this)
    }

    fun setOnDismissListener(listener: () -> Unit) {
        setOnClickListener { listener() }
    }
}
