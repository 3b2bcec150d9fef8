package providers

import android.content.Context
import androidx.annotation.StringRes

/** Gives view models the app's texts without holding a screen (it keeps the application context). */
class ContextProvider(private val context: Context) {
    fun getString(@StringRes id: Int, vararg args: Any): String =
        if (args.isEmpty()) context.getString(id) else context.getString(id, *args)
}
