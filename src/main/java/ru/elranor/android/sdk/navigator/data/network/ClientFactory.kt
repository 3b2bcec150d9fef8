/*
 * Supplies the OkHttpClient for the network layer. It returns the caller's client when one is
 * given and otherwise builds a new one.
 */
package ru.elranor.android.sdk.navigator.data.network

import okhttp3.OkHttpClient
import ru.elranor.android.sdk.navigator.data.network.interceptor.NetworkInterceptor
import java.util.concurrent.TimeUnit

internal class ClientFactory(
    private val customClient: OkHttpClient?
) : Function0<OkHttpClient> {

    /**
     * Without a custom client, every call builds a new client with 60-second timeouts and a
     * NetworkInterceptor, and nothing is cached here.
     */
    override fun invoke(): OkHttpClient = customClient ?: OkHttpClient.Builder().apply {
        connectTimeout(60_000, TimeUnit.MILLISECONDS)
        readTimeout(60_000, TimeUnit.MILLISECONDS)
        writeTimeout(60_000, TimeUnit.MILLISECONDS)
        addInterceptor(NetworkInterceptor(null))
    }.build()

}
