/*
 * Pairs the srcCompat attribute with a callback that sets the received resource id as the
 * ImageButton's image.
 */
package ru.elranor.ui.uimode.utils

import android.widget.ImageButton
import com.yandex.passport.R
import uimodecore.UiModeResource

class ImageButtonUiModeResource(view: ImageButton) :
    UiModeResource(
        SRC_COMPAT_ATTR,
        fun(value: Int) {
            val imageResId = value
            view.setImageResource(imageResId)
        }
    ) {

    private companion object {
        val SRC_COMPAT_ATTR = R.attr.srcCompat
    }
}
