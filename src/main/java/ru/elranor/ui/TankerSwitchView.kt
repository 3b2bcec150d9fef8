/*
 * Track and thumb share one ColorStateList, rebuilt whenever either colour is set. Both colours
 * start at 0, which is transparent, so a colour that has not been set shows as transparent.
 */
package ru.elranor.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat

/** A switch whose track and thumb take [colorOn] when checked and [colorOff] when not. */
open class TankerSwitchView(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {

    @ColorInt
    var colorOn: Int = 0
        set(value) {
            field = value
            applyColors()
        }

    @ColorInt
    var colorOff: Int = 0
        set(value) {
            field = value
            applyColors()
        }

    private fun applyColors() {
        // The checked state must come first, because the first matching entry wins and the empty
        // state set matches every state.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors = ColorStateList(states, intArrayOf(colorOn, colorOff))
        trackTintList = colors
        thumbTintList = colors
    }
}
