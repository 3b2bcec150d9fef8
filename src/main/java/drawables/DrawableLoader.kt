package drawables

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Loads drawables in the context's theme. */
object DrawableLoader {
    fun getDrawable(context: Context, @DrawableRes id: Int) = ContextCompat.getDrawable(context, id)
}
