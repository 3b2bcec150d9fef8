/*
 * Static helpers for Java callers: resource lookups through a context, and posting work to a
 * view's message queue.
 */
package utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ResourceUtils {
    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    @JvmStatic
    fun getDimensionPixelSize(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)
}

object DimensionUtils2 {
    @JvmStatic
    fun postOnView(view: View, action: Runnable) {
        // The action runs later on the UI thread, after the current message; the Boolean that post
        // returns is dropped.
        view.post(action)
    }
}
