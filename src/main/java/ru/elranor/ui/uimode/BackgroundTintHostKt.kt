package ru.elranor.ui.uimode

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import uimodecore.BackgroundTintData
import uimodecore.BackgroundTintHost

/**
 * Sets [background] through [setter] (the view's own setBackground) with the host's tint on it.
 * The view's constructor sets a background before the host's tint data exists; that one is set
 * untinted.
 */
internal fun BackgroundTintHost.setBackground(background: Drawable?, setter: (Drawable?) -> Unit) {
    @Suppress("USELESS_CAST")
    val data = backgroundTintData as BackgroundTintData?
    if (data == null) {
        setter(background)
        return
    }
    val drawable = background?.let { DrawableCompat.wrap(it.mutate()) }
    data.drawable = drawable
    data.applyTint()
    setter(drawable)
}
