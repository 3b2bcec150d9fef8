package util

import android.content.res.Resources
import android.util.TypedValue

/** These density-independent pixels in pixels of the screen. */
fun Int.dpToPx(): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics).toInt()
