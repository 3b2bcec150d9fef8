package com.yandex.passport.internal.network.client

import android.content.Context
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.RequestCreator
import okhttp3.OkHttpClient

/** Hands out the backend client of an environment, at the address [RequestCreator] gives it. */
class ClientChooser(private val context: Context) {

    val okHttpClient by lazy { OkHttpClient() }

    fun getBackendClient(environment: Environment): BackendClient =
        BackendClient(RequestCreator(context).create(environment).url, okHttpClient)
}
