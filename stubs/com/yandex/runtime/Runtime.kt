// Stand-in for MapKit's runtime (com.yandex.runtime): the error type that sessions report and the
// main-process check, which compares the running process's name with the package name.
package com.yandex.runtime

import android.app.Application
import android.content.Context

open class Error(val message: String) {
    open fun isValid() = true
    override fun toString() = "Error($message)"
}

object Runtime {
    @JvmStatic fun isMainProcess(context: Context): Boolean = Application.getProcessName() == context.packageName
}
