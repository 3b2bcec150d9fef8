package com.yandex.passport.common.common

import android.content.Context

/** The application the SDK runs in, as the backend is told of it. */
class ApplicationDetailsProvider(private val context: Context) {

    /** Its package and version, as the request parameters app_id and app_version. */
    fun getDetails(): Map<String, String> = mapOf(
        "app_id" to context.packageName,
        "app_version" to context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
    )
}
