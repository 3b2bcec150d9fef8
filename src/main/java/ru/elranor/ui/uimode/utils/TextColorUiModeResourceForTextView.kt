/*
 * Keeps the textColor attribute but passes the loaded colour state list to setDayNightTextColor
 * instead of setTextColor.
 */
package ru.elranor.ui.uimode.utils

import androidx.core.content.ContextCompat
import ru.elranor.ui.uimode.TankerTextView

class TextColorUiModeResourceForTextView(view: TankerTextView) : TextColorUiModeResource(
    view = view,
    action = { value: Int ->
        view.setDayNightTextColor(ContextCompat.getColorStateList(view.context, value))
    }
)
