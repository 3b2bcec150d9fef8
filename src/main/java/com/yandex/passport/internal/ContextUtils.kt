package com.yandex.passport.internal

import android.content.Context

/** What the SDK reads of the application's context. */
class ContextUtils(private val context: Context) {

    /** The language of the device's first locale, as the backend takes it ("ru", "en"). */
    fun getLanguage(): String = context.resources.configuration.locales[0].language
}
