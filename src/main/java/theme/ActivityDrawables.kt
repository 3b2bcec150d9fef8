package theme

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** Colours of the activity's theme. */
object ActivityDrawables {
    /** The colour that the theme gives [attr]; 0 when it gives none. */
    fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else 0
    }
}
