package contexts

import android.content.Context
import android.view.ContextThemeWrapper

/** Contexts for views built in code. */
object ContextHelper {
    /** [context] with the [theme] overlay on top, or [context] itself for theme 0. */
    @JvmStatic
    fun wrap(context: Context, theme: Int): Context = if (theme == 0) context else ContextThemeWrapper(context, theme)

    @JvmStatic
    fun themed(context: Context, theme: Int): Context = wrap(context, theme)

    /** Whether the two lists hold equal items in the same order. */
    fun <T> compareLists(first: List<T>, second: List<T>): Boolean = first == second
}
