package uimodecore

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/** The background tint of a view that tints its own background drawable. */
class BackgroundTintData(
    var tintList: ColorStateList? = null,
    var tintMode: PorterDuff.Mode? = null,
) {
    var drawable: Drawable? = null

    /** Tints the current background with [tintList] and [tintMode]. */
    fun applyTint() {
        val target = drawable ?: return
        tintList?.let { DrawableCompat.setTintList(target, it) }
        tintMode?.let { DrawableCompat.setTintMode(target, it) }
    }
}

interface BackgroundTintHost {
    var backgroundTintData: BackgroundTintData
}
