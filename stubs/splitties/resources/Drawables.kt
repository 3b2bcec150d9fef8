// Stand-in for the drawable lookup of the splitties-resources library: the registry this build reaches has neither
// com.louiscad.splitties:splitties-resources nor its Android artifact splitties-resources-android (3.0.0 asked,
// both missing). It answers the context's drawable in its theme.
package splitties.resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.drawable(@DrawableRes drawableResId: Int): Drawable? = ContextCompat.getDrawable(this, drawableResId)
