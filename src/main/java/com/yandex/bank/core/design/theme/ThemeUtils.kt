package com.yandex.bank.core.design.theme

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

object ThemeUtils {

    /**
     * A context is dark when its configuration is in night mode.
     */
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

    fun isDarkTheme(context: Context): Boolean = isNightMode(context)

    /**
     * The colour that the context's theme gives [attr].
     */
    @ColorInt
    fun resolveColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        check(context.theme.resolveAttribute(attr, value, true)) { "Theme has no colour attribute $attr" }
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
