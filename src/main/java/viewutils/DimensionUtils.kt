/*
 * Helpers to inflate a layout into a parent and to convert pixels to dp.
 */
package viewutils

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.LayoutRes

object DimensionUtils {
    fun inflate(parent: ViewGroup, @LayoutRes layoutRes: Int) {
        parent.inflateLayout(layoutRes)
    }
}

/**
 * Division truncates: 5 px at density 2.0 gives 2 dp.
 */
object UnitConverter {
    /** [px] pixels in whole density-independent pixels. */
    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).toInt()
}
