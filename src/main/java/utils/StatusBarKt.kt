package utils

import android.annotation.SuppressLint
import android.content.res.Resources

/** The status bar's height in pixels, 0 where the system names none. */
@SuppressLint("DiscouragedApi", "InternalInsetResource")
fun statusBarHeight(resources: Resources): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}
