/*
 * Loads a drawable resource in the context's theme; the result may be null.
 */
package drawables

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ContextDrawables {
    fun getDrawable(context: Context, @DrawableRes resId: Int) = ContextCompat.getDrawable(context, resId)
}
