/*
 * Holds one scrim color for light mode and one for dark. scrim(isDark) picks between them, and of
 * is the only way to build an instance because the constructor is private.
 */
package com.yandex.plus.home.common.utils.insets

import android.content.res.Resources
import androidx.annotation.ColorInt

/** A system bar's scrim colors, for light and dark mode. */
public class Insets private constructor(@ColorInt public val lightScrim: Int, @ColorInt public val darkScrim: Int) {

    public fun isDarkMode(resources: Resources): Boolean = AutoUiModeCheck(resources)

    @ColorInt
    public fun scrim(isDark: Boolean): Int = if (isDark) darkScrim else lightScrim

    public companion object {
        public fun of(@ColorInt lightScrim: Int, @ColorInt darkScrim: Int): Insets = Insets(lightScrim, darkScrim)
    }
}
