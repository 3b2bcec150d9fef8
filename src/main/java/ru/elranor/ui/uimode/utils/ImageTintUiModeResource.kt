/*
 * Pairs Android's tint attribute with a callback that loads the given id as a colour state list
 * and applies it as the image tint through ImageViewCompat.
 */
package ru.elranor.ui.uimode.utils

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import uimodecore.UiModeResource

class ImageTintUiModeResource(view: AppCompatImageView) :
    UiModeResource(
        TINT_ATTR,
        fun(value: Int) {
            ImageViewCompat.setImageTintList(view, ContextCompat.getColorStateList(view.context, value))
        }
    ) {

    private companion object {
        val TINT_ATTR = android.R.attr.tint
    }
}
