package com.yandex.bank.core.utils.ext.view

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.annotation.ColorInt

/** Tints this view's image with [color]. */
fun ImageView.tintWith(@ColorInt color: Int) {
    imageTintList = ColorStateList.valueOf(color)
}
