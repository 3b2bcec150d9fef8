package ru.elranor.android.sdk.navigator.data.network.interceptor

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import ru.elranor.android.sdk.navigator.data.network.buildTankerRequest

/** Sends every request of the SDK's client with the SDK's headers and token (buildTankerRequest). */
internal class NetworkInterceptor(private val client: OkHttpClient?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().buildTankerRequest())
}
