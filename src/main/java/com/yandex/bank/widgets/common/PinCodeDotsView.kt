/*
 * Draws a fixed row of DOTS oval views and recolours them through paint. setInput fills one dot
 * per character, animateError and markSuccess colour all of them, and reset empties them.
 * Completion callbacks are posted to the view's queue, so they run after the current call returns.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** A row of four dots showing how many digits of a PIN are entered, and whether it was accepted. */
class PinCodeDotsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val dots = List(DOTS) {
        View(context).also { dot ->
            val size = (DOT_SIZE_DP * resources.displayMetrics.density).toInt()
            addView(dot, LayoutParams(size, size).apply { marginStart = size / 2; marginEnd = size / 2 })
        }
    }

    init {
        isFocusable = true
        reset()
    }

    /** Fills a dot per entered digit; [onFilled] runs once all are filled. */
    fun setInput(input: String, onFilled: () -> Unit) {
        // Input longer than DOTS still fills every dot, but onFilled is posted only when the
        // length equals DOTS exactly: length 4 posts it, length 5 does not.
        paint(input.length, FILLED)
        if (input.length == DOTS) post(onFilled)
    }

    fun reset() = paint(0, FILLED)

    fun animateError(onEnd: () -> Unit) {
        paint(DOTS, ERROR)
        post(onEnd)
    }

    fun markSuccess() = paint(DOTS, SUCCESS)

    fun animateSuccess(onEnd: () -> Unit) {
        markSuccess()
        post(onEnd)
    }

    /**
     * Builds a new oval drawable for each dot on every call. Dots with an index below count get
     * color and the rest get EMPTY, so count 2 fills indices 0 and 1.
     */
    private fun paint(count: Int, color: Int) {
        dots.forEachIndexed { index, dot ->
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (index < count) color else EMPTY)
            }
        }
    }

    private companion object {
        const val DOTS = 4
        const val DOT_SIZE_DP = 14
        val EMPTY = Color.rgb(0xC7, 0xC7, 0xCC)
        val FILLED = Color.rgb(0x33, 0x33, 0x33)
        val ERROR = Color.rgb(0xE5, 0x39, 0x35)
        val SUCCESS = Color.rgb(0x2E, 0x9E, 0x4F)
    }
}
