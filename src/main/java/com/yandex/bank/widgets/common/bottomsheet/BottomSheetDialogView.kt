package com.yandex.bank.widgets.common.bottomsheet

import android.app.Activity
import android.view.ViewGroup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import ru.yandex.mobile.gasstations.R

/**
 * A sheet at the bottom of the screen with a close button over its content; a tap outside the
 * sheet dismisses it.
 */
class BottomSheetDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    data class State(val contentView: CustomViewContent, val background: Background = Background.DEFAULT) {
        class CustomViewContent(val create: () -> View)
        enum class Background { DEFAULT, TRANSPARENT }
    }

    class Binding(val closeButton: ImageButton, val content: FrameLayout)

    val binding: Binding

    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_bottom_sheet_dialog_view, this, true)
        binding = Binding(findViewById(R.id.closeButton), findViewById(R.id.bottomSheetContent))
    }

    fun render(state: State) {
        binding.content.removeAllViews()
        binding.content.addView(state.contentView.create())
        if (state.background == State.Background.TRANSPARENT) setBackgroundColor(0)
    }

    /** Shows the sheet over [activity]'s content; [tag] names it there. */
    fun show(activity: Activity, tag: String?) {
        this.tag = tag
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun close() {
        (parent as? ViewGroup)?.removeView(this)
    }

    fun setOnDismissListener(listener: () -> Unit) {
        setOnClickListener { listener() }
    }
}
