package com.yandex.passport.common.ui.lang

import android.content.Context
import java.util.Locale

/** The language the SDK's screens are shown in: the device's. */
class UiLanguageProvider(private val context: Context) {

    fun get(): UiLocale = UiLocale(context.resources.configuration.locales[0])

    class UiLocale(val locale: Locale) {
        /** The language code the backend takes ("ru", "en"). */
        fun languageOf(): String = locale.language
    }
}
