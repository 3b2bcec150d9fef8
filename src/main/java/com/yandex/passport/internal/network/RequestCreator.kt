package com.yandex.passport.internal.network

import android.content.Context
import android.net.Uri
import com.yandex.passport.R
import com.yandex.passport.common.network.GetRequestBuilder
import com.yandex.passport.common.network.RequestBuilder
import com.yandex.passport.internal.Environment

/**
 * Where an environment's backend is. The address is a setting: the system property
 * "passport.backend.url" when set, else the string resource passport_backend_url; a team or
 * testing environment adds its name as a path prefix.
 */
class RequestCreator(private val context: Context) {

    class Target(val url: String)

    fun create(environment: Environment): Target {
        val base = System.getProperty("passport.backend.url") ?: context.getString(R.string.passport_backend_url)
        return Target(if (environment == Environment.PRODUCTION) base else base.trimEnd('/') + "/" + environment.toString().lowercase())
    }
}

/** The query every backend request carries: which application on which platform asks. */
class CommonBackendQuery(private val context: Context) {
    fun execute(builder: RequestBuilder) {
        builder.addParam("app_id", context.packageName)
        builder.addParam("app_platform", "android")
    }

    /** The same query on a web page's address. */
    fun appendQueryParameters(builder: Uri.Builder) {
        builder.appendQueryParameter("app_id", context.packageName)
        builder.appendQueryParameter("app_platform", "android")
    }

    /** The same query for a GET. */
    fun process(builder: GetRequestBuilder) {
        builder.query("app_id", context.packageName)
        builder.query("app_platform", "android")
    }
}
