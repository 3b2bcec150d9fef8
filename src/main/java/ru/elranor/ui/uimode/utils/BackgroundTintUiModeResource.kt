/*
 * Pairs the backgroundTint attribute with a callback that loads the given resource id as a colour
 * state list and sets it as the view's background tint.
 */
package ru.elranor.ui.uimode.utils

import android.view.View
import androidx.core.content.ContextCompat
import com.yandex.passport.R
import uimodecore.UiModeResource

class BackgroundTintUiModeResource(view: View) :
    UiModeResource(
        BACKGROUND_TINT_ATTR,
        fun (value: Int) {
            view.backgroundTintList = ContextCompat.getColorStateList(view.context, value)
        }
    ) {

    private companion object {
        val BACKGROUND_TINT_ATTR = R.attr.backgroundTint
    }
}
