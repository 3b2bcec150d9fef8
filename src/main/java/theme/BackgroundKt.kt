package theme

import android.content.Context
import android.util.TypedValue

/** The window background colour of the context's theme (android:colorBackground); transparent when the theme has none. */
fun Context.resolveBackgroundColor(): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(android.R.attr.colorBackground, value, true)) value.data else 0
}
