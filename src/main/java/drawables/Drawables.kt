package drawables

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** The drawable of the given id, mutable so that a tint stays on this copy. */
fun getDrawableCompat(context: Context, @DrawableRes id: Int): Drawable =
    ContextCompat.getDrawable(context, id)!!.mutate()

@JvmName("contextDrawableCompat")
fun Context.getDrawableCompat(@DrawableRes id: Int): Drawable = getDrawableCompat(this, id)

object Drawables {
    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable = getDrawableCompat(context, id)
}
