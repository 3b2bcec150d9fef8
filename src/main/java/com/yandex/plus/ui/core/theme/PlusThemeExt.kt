package com.yandex.plus.ui.core.theme

import android.content.Context
import android.content.res.Configuration

/** AUTO is dark when the system's night mode is on. */
public fun PlusTheme.isDarkTheme(context: Context): Boolean = when (this) {
    PlusTheme.LIGHT -> false
    PlusTheme.DARK -> true
    PlusTheme.AUTO ->
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
