package ru.elranor.android.sdk.navigator.services.client

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.data.network.ClientFactory
import ru.elranor.android.sdk.navigator.data.network.ConverterFactory

/** Builds the SDK's Retrofit services against the base URL of TankerSdk.environment. */
object TankerClientApiFactory {

    /** The shared client: SDK headers and token on every request (NetworkInterceptor). */
    val client: Lazy<OkHttpClient> = lazy { ClientFactory(null).invoke() }

    fun baseUrl(): String = TankerSdk.environment.url

    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(client.value)
        .addConverterFactory(ConverterFactory())
        .addConverterFactory(GsonConverterFactory.create(JsonConverter.GSON))
        .build()
        .create(service)
}
