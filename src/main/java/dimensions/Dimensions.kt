package dimensions

import android.content.res.Resources

/** This many density-independent pixels, in pixels. */
val Int.dp: Float get() = this * Resources.getSystem().displayMetrics.density

/** This many density-independent pixels, in whole pixels. */
val Int.dpi: Int get() = dp.toInt()
