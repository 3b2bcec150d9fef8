/*
 * Click, dimension and theme-attribute helpers for views and contexts.
 */
package viewutils

import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes

/**
 * onClick and setOnClickAction both replace any earlier click listener with one that ignores the
 * view.
 */
fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.setOnClickAction(action: () -> Unit) = setOnClickListener { action() }

fun View.dimenPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

/** The resource id a theme attribute points at (0 when the theme has none). */
fun Context.resolveResourceAttr(@AttrRes attr: Int): Int =
    TypedValue().takeIf { theme.resolveAttribute(attr, it, true) }?.resourceId ?: 0

/**
 * The resolved value's data, with references followed, or 0 when the attribute is missing.
 */
@ColorInt
fun Context.resolveColorAttr(@AttrRes attr: Int): Int =
    TypedValue().takeIf { theme.resolveAttribute(attr, it, true) }?.data ?: 0
