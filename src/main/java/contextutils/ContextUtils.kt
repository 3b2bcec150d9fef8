/*
 * The same resource lookups as top-level functions that take the context as an argument, plus a
 * reading of the configuration's night-mode bits.
 */
package contextutils

import android.content.Context
import android.graphics.drawable.Drawable
import android.content.res.Configuration
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

/**
 * A null from ContextCompat throws a NullPointerException here, so callers never get a null
 * drawable.
 */
fun getDrawable(context: Context, @DrawableRes id: Int): Drawable = ContextCompat.getDrawable(context, id)!!

/** Tells the context's day and night themes apart. */
fun getThemeId(context: Context): Int =
    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
