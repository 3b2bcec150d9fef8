// Stand-in for the drawable lookup of the splitties-resources library (com.louiscad.splitties, not served to this
// build): the context's drawable in its theme.
package splitties.resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.drawable(@DrawableRes drawableResId: Int): Drawable? = ContextCompat.getDrawable(this, drawableResId)
