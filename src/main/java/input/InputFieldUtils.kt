/*
 * Maps an input style to a text colour.
 */
package input

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView

enum class InputStyle(val color: Int?) { Default(null), Error(Color.RED) }

/** Colours an input field's text by its [InputStyle]. */
object InputFieldUtils {
    fun setStyle(view: TextView, style: InputStyle) {
        // Error is red; Default has no colour and falls back to the hint colours at full alpha
        // (255).
        view.setTextColor(style.color?.let(ColorStateList::valueOf) ?: view.hintTextColors.withAlpha(255))
    }
}
