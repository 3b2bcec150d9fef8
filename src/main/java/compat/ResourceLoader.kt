/*
 * Loads a drawable by resource id through ResourcesCompat, styled by the given theme, which may be
 * null.
 */
package compat

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat

object ResourceLoader {
    object DrawableLoader {
        @JvmStatic
        fun loadDrawable(resources: Resources, id: Int, theme: Resources.Theme?): Drawable? =
            ResourcesCompat.getDrawable(resources, id, theme)
    }
}
