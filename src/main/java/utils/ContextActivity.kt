package utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.TypedValue

/** The activity this context is or wraps; throws when there is none. */
fun Context.asActivity(): Activity {
    var context: Context = this
    while (context !is Activity) {
        context = (context as? ContextWrapper)?.baseContext ?: error("$this is no activity")
    }
    return context
}

/** The theme's accent colour. */
fun Context.getAccentColor(): Int = TypedValue().also {
    theme.resolveAttribute(androidx.appcompat.R.attr.colorAccent, it, true)
}.data
