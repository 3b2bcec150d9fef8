package theme

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.DimenRes

/** True when the context's configuration is in night (dark) mode. */
fun Context.isNightMode(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

val Context.isNightMode: Boolean
    @JvmName("isNightModeProperty") get() = isNightMode()

/** The dimension [id] in pixels. */
fun getDimension(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)
