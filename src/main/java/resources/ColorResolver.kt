package resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import theme.isNightMode

/** Reads colours, drawables and dimensions from resources for the context's theme. */
object ColorResolver {

    @ColorInt
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    /** Like [getDrawable], for drawables that must exist. */
    fun resolveDrawable(context: Context, @DrawableRes id: Int): Drawable = getDrawable(context, id)!!

    fun getDimension(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)

    @ColorInt
    fun resolveColor(context: Context, @ColorRes id: Int): Int = getColor(context, id)

    /** True unless the context is in night mode. */
    fun isLightTheme(context: Context): Boolean = !context.isNightMode()

    fun getDimen(context: Context, @DimenRes id: Int): Float = getDimension(context, id)

    fun isNightMode(context: Context): Boolean = context.isNightMode()
}
