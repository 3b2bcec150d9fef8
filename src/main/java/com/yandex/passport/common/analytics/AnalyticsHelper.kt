package com.yandex.passport.common.analytics

import android.content.Context
import io.appmetrica.analytics.AppMetrica

/** The application's analytics identity, which the sign-in hands to the backend with its requests. */
class AnalyticsHelper(private val context: Context) {

    /** The device's id in the application's metrics. */
    fun getUuid(): String = AppMetrica.getUuid(context)
}
