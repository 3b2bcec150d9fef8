package common

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

/** The colour of [res] in this context's theme. */
fun Context.color(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

/** The dimension [res] in pixels. */
fun Context.dimension(@DimenRes res: Int): Float = resources.getDimension(res)
