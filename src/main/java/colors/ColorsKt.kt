package colors

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** The colour [id] for this context's theme. */
@ColorInt
fun Context.resolveColor(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
