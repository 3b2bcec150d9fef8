package themes

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** The colour that the theme attribute [attr] names; 0 when the theme has none. */
fun Context.resolveColorAttr(@AttrRes attr: Int): Int {
    val value = TypedValue()
    if (!theme.resolveAttribute(attr, value, true)) return 0
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}
