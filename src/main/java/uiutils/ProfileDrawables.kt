/*
 * Turns a drawable resource into a bitmap for profile pictures.
 */
package uiutils

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

/** Profile pictures drawn from the app's drawables. */
object ProfileDrawables {
    /**
     * Throws IllegalStateException when the resource gives no drawable, rather than returning
     * null.
     */
    fun getBitmap(context: Context, @DrawableRes id: Int): Bitmap = checkNotNull(ContextCompat.getDrawable(context, id)).toBitmap()
}
