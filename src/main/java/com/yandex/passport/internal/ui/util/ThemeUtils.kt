package com.yandex.passport.internal.ui.util

import com.yandex.passport.api.PassportTheme

object ThemeUtils {
    /** The theme as a web page of the sign-in service takes it. */
    fun toQueryParameter(theme: PassportTheme) = when (theme) {
        PassportTheme.LIGHT -> "light"
        PassportTheme.DARK -> "dark"
        PassportTheme.FOLLOW_SYSTEM -> "system"
    }
}
