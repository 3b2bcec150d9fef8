package tint

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun tintDrawable(drawable: Drawable, @ColorInt color: Int) = DrawableCompat.setTint(drawable, color)
