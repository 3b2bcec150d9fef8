package com.yandex.passport.internal.provider

import android.app.Application

/** Tells the application whether this process is the one the SDK is set up in: its main process. */
object InternalProvider {
    val isInMainProcess: Boolean
        get() {
            val name = Application.getProcessName()
            return name == null || !name.contains(':')
        }
}
