/*
 * A horizontal bar built in code: a close button of fixed size, then a column with the title over
 * the subtitle that fills the rest of the width. setState controls what the two lines show.
 * Default hides both lines; Data shows the title and shows the subtitle only when one is given.
 * The click listeners are set separately and stay in place across state changes.
 */
package com.yandex.bank.core.transfer.utils

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import ru.yandex.mobile.gasstations.R

/**
 * A transfer screen's top bar: its close button, and the account the transfer goes from (its title over the
 * account's name, which takes taps to change it).
 */
class TransferToolbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    sealed interface State {
        /** No account shown yet. */
        object Default : State

        data class Data(val title: Text, val subtitle: Text?) : State
    }

    private val closeButton = ImageView(context).apply {
        id = R.id.bank_sdk_toolbar_close
        setImageResource(R.drawable.bank_sdk_ic_close)
        contentDescription = context.getString(R.string.bank_sdk_toolbar_close)
    }

    private val title = TextView(context).apply { id = R.id.bank_sdk_toolbar_title }

    private val subtitle = TextView(context).apply { id = R.id.bank_sdk_toolbar_subtitle }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // CLOSE_SIZE goes straight into the layout params, so it is a size in pixels.
        addView(closeButton, LayoutParams(CLOSE_SIZE, CLOSE_SIZE))
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(subtitle)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // Starting in Default keeps both lines hidden until data arrives.
        setState(State.Default)
    }

    fun setState(state: State) {
        // Any state that is not Data is drawn as Default.
        val data = state as? State.Data
        title.isVisible = data != null
        // The text is resolved with this view's context on every setState call.
        title.text = data?.title?.toCharSequence(context)
        subtitle.isVisible = data?.subtitle != null
        subtitle.text = data?.subtitle?.toCharSequence(context)
    }

    fun setSubtitleClickListener(listener: () -> Unit) {
        subtitle.setOnClickListener { listener() }
    }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        closeButton.setOnClickListener { listener() }
    }

    private companion object {
        const val CLOSE_SIZE = 120
    }
}
