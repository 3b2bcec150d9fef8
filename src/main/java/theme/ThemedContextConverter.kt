package theme

import android.content.Context
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import com.yandex.plus.ui.core.theme.PlusTheme
import com.yandex.plus.ui.core.theme.isDarkTheme

/** The style of the SDK's views for a theme. */
interface ThemeResolver {
    @StyleRes
    fun resolve(theme: PlusTheme, context: Context): Int
}

/** The light style, or the dark one when the theme is dark. */
class DefaultThemeResolver(
    @StyleRes private val lightTheme: Int,
    @StyleRes private val darkTheme: Int,
) : ThemeResolver {
    override fun resolve(theme: PlusTheme, context: Context): Int =
        if (theme.isDarkTheme(context)) darkTheme else lightTheme
}

/** Wraps a context in the style of a theme. */
class ThemedContextConverter(private val themeResolver: ThemeResolver) {
    fun convert(context: Context, theme: PlusTheme): Context =
        ContextThemeWrapper(context, themeResolver.resolve(theme, context))
}
