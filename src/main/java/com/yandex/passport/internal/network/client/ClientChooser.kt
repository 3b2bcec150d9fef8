package com.yandex.passport.internal.network.client

import android.content.Context
import com.yandex.passport.R
import com.yandex.passport.internal.Environment
import okhttp3.OkHttpClient

/**
 * Hands out the backend client of an environment. The backend's address is a setting: the system
 * property "passport.backend.url" when set, else the string resource passport_backend_url; a
 * team or testing environment adds its name as a path prefix.
 */
class ClientChooser(private val context: Context) {

    private val okHttpClient by lazy { OkHttpClient() }

    fun getBackendClient(environment: Environment): BackendClient {
        val base = System.getProperty("passport.backend.url") ?: context.getString(R.string.passport_backend_url)
        val url = if (environment == Environment.PRODUCTION) base else base.trimEnd('/') + "/" + environment.toString().lowercase()
        return BackendClient(url, okHttpClient)
    }
}
