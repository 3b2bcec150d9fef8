/*
 * View helpers that read dimensions, drawables and the theme's ripple from the view's resources
 * and context, plus hiding a view.
 */
package com.yandex.bank.core.utils.ext.view

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** The dimension [id] in pixels. */
fun View.dimenPixels(@DimenRes id: Int): Float = resources.getDimension(id)

/** The theme's press ripple, for a view's foreground. */
val View.rippleForeground: Drawable?
    get() = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground)).run {
        // getDrawable runs before recycle, which the styled attributes array needs once it is
        // read.
        getDrawable(0).also { recycle() }
    }

/**
 * GONE also frees the view's space in layout.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.getDimensionPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun View.getDrawableCompat(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)
