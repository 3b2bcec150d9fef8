package display

import android.content.Context
import android.graphics.Point

object ThemeUtils {
    /** The screen's width (x) and height (y) in pixels. */
    fun screenSize(context: Context): Point = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}
