package system

import android.annotation.SuppressLint
import android.content.res.Resources

/** The height of the system navigation bar in pixels, 0 where the system gives none. */
@SuppressLint("DiscouragedApi", "InternalInsetResource")
fun Resources.getNavigationBarHeight(): Int {
    val id = getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) getDimensionPixelSize(id) else 0
}
