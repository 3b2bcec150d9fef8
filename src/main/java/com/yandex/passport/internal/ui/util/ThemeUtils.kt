package com.yandex.passport.internal.ui.util

import android.content.Context
import android.content.res.Configuration
import com.yandex.passport.R
import com.yandex.passport.api.PassportTheme

object ThemeUtils {
    /** The theme as a web page of the sign-in service takes it. */
    fun toQueryParameter(theme: PassportTheme) = when (theme) {
        PassportTheme.LIGHT -> "light"
        PassportTheme.DARK -> "dark"
        PassportTheme.FOLLOW_SYSTEM -> "system"
    }

    /** The style of the SDK's screens in [theme]; following the system, the one of its night mode. */
    fun getThemeResId(theme: PassportTheme, context: Context): Int {
        val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        return if (theme == PassportTheme.DARK || theme == PassportTheme.FOLLOW_SYSTEM && night) {
            R.style.Theme_MaterialComponents_NoActionBar
        } else {
            R.style.Theme_MaterialComponents_Light_NoActionBar
        }
    }
}
