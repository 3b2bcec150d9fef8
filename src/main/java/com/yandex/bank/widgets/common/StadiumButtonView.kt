package com.yandex.bank.widgets.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import ru.yandex.mobile.gasstations.R

/** A rounded button whose right part is a button of its own: the whole names the receiver, the right part sends. */
class StadiumButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class ClickedPart { FULL_BUTTON, RIGHT_PART }

    private val title = TextView(context).apply { setPadding(48, 0, 24, 0) }
    private val rightPart = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setPadding(32, 0, 32, 0)
        background = GradientDrawable().apply { cornerRadius = 100f; setColor(Color.rgb(0x2B, 0x6C, 0xE5)) }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = 140
        background = GradientDrawable().apply { cornerRadius = 100f; setColor(Color.rgb(0xE8, 0xEA, 0xEE)) }
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightPart, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows [text] and, unless [rightText] is null, the right part with it. */
    fun render(text: CharSequence, rightText: CharSequence?) {
        title.text = text
        rightPart.text = rightText
        rightPart.visibility = if (rightText == null) GONE else VISIBLE
        rightPart.id = if (rightText == null) NO_ID else R.id.stadiumButtonRightPart
    }

    /** A receiver's button: [mainText] over [secondaryText], and the send part with [actionText] unless it is null. */
    data class State(val mainText: Text, val secondaryText: Text?, val actionText: Text?)

    /** Hears taps on either part. */
    var clickListener: ((ClickedPart) -> Unit)? = null
        set(value) {
            field = value
            setOnPartClickListener { part -> value?.invoke(part) }
        }

    fun render(state: State) = render(
        listOfNotNull(state.mainText, state.secondaryText).joinToString("\n") { it.toCharSequence(context) },
        state.actionText?.toCharSequence(context)
    )

    fun setOnPartClickListener(listener: (ClickedPart) -> Unit) {
        setOnClickListener { listener(ClickedPart.FULL_BUTTON) }
        rightPart.setOnClickListener { listener(ClickedPart.RIGHT_PART) }
    }
}
