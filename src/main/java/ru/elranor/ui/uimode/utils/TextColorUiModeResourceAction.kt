package ru.elranor.ui.uimode.utils

import android.widget.TextView
import androidx.core.content.ContextCompat
import uimodecore.UiModeResource

/**
 * A reusable action that applies a color state list resource id as the text color.
 */
private class TextColorUiModeResourceAction(private val view: TextView) : (Int) -> Unit {
    override fun invoke(value: Int) {
        view.setTextColor(ContextCompat.getColorStateList(view.context, value))
    }
}

/** A view's text colour resource; by default it is applied with setTextColor. */
open class TextColorUiModeResource(
    val view: TextView,
    action: (Int) -> Unit = TextColorUiModeResourceAction(view),
) : UiModeResource(android.R.attr.textColor, action)
