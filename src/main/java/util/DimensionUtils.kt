/*
 * Converts dp to whole pixels by the context's screen density, dropping any fraction.
 */
package util

import android.content.Context
import android.util.TypedValue

public object DimensionUtils {
    public fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}
