package com.yandex.bank.core.design.theme

import android.content.Context
import android.content.res.Configuration

object ThemeUtils {

    /**
     * A context is dark when its configuration is in night mode.
     */
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

    fun isDarkTheme(context: Context): Boolean = isNightMode(context)
}
