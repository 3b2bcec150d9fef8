/*
 * Context extensions that read a colour, a drawable and a whole-pixel dimension for the receiver
 * context.
 */
package resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

/**
 * Same result as ColorResolver.getColor called with this context.
 */
@ColorInt
fun Context.colorRes(@ColorRes id: Int): Int = ColorResolver.getColor(this, id)

/**
 * Null when ContextCompat cannot load the drawable.
 */
fun Context.drawableRes(@DrawableRes id: Int): Drawable? = ColorResolver.getDrawable(this, id)

/** A dimension in whole pixels. */
fun Context.intRes(@DimenRes id: Int): Float = resources.getDimensionPixelSize(id).toFloat()
