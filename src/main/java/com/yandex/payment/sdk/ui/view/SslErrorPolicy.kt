package com.yandex.payment.sdk.ui.view

import android.content.Context
import android.content.pm.ApplicationInfo

/** Whether pages with SSL errors may open: only in a debuggable build, which talks to test backends. */
class SslErrorPolicy(private val context: Context) {
    val trustsBuild: Boolean
        get() = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
