/*
 * Pairs the srcCompat attribute with a callback that sets the received resource id directly as the
 * AppCompatImageView's image.
 */
package ru.elranor.ui.uimode.utils

import androidx.appcompat.widget.AppCompatImageView
import com.yandex.passport.R
import uimodecore.UiModeResource

class ImageUiModeResource(view: AppCompatImageView) :
    UiModeResource(
        SRC_COMPAT_ATTR,
        fun (value: Int) {
            view.setImageResource(value)
        }
    ) {

    private companion object {
        val SRC_COMPAT_ATTR = R.attr.srcCompat
    }
}
