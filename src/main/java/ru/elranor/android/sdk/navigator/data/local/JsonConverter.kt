/*
 * Holds the single Gson setup used for the SDK's JSON reading and writing. The Gson instance is
 * created lazily on first use. It is lenient and carries an adapter factory plus custom adapters
 * for push payloads, business account users, map prices and SDK environments. fromJson and toJson
 * on the singleton both delegate to it.
 */
package ru.elranor.android.sdk.navigator.data.local

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import ru.elranor.android.sdk.navigator.data.converter.BusinessAccountUserDeserializer
import ru.elranor.android.sdk.navigator.data.converter.MapPricesDeserializer
import ru.elranor.android.sdk.navigator.data.converter.TankerEnvironmentSerializerDeserializer
import ru.elranor.android.sdk.navigator.data.converter.XivaPayloadDeserializer
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.android.sdk.navigator.models.data.MapPrices
import ru.elranor.android.sdk.navigator.models.data.XivaEvent

internal class JsonConverter private constructor() {

    companion object {

        val instance: JsonConverter = JsonConverter()

        /**
         * lazy's default synchronized initialization builds this once on first access, so every
         * caller shares the same configured instance.
         */
        val GSON: Gson by lazy {
            GsonBuilder()
                .setLenient()
                .also { gsonBuilder ->
                    gsonBuilder.registerTypeAdapterFactory(AdapterFactory())
                    gsonBuilder.registerTypeAdapter(XivaEvent.Payload::class.java, XivaPayloadDeserializer())
                    gsonBuilder.registerTypeAdapter(BusinessAccount.User::class.java, BusinessAccountUserDeserializer())
                    gsonBuilder.registerTypeAdapter(MapPrices::class.java, MapPricesDeserializer())
                    // registerTypeAdapter binds only the exact class given, not its subclasses.
                    // The environment adapter is therefore registered for the base type and again
                    // for each listed subtype, and a new subtype needs its own line.
                    gsonBuilder.registerTypeAdapter(TankerSdkEnvironment::class.java, TankerEnvironmentSerializerDeserializer())
                    gsonBuilder.registerTypeAdapter(TankerSdkEnvironment.Custom::class.java, TankerEnvironmentSerializerDeserializer())
                    gsonBuilder.registerTypeAdapter(TankerSdkEnvironment.Production::class.java, TankerEnvironmentSerializerDeserializer())
                    gsonBuilder.registerTypeAdapter(TankerSdkEnvironment.PreStable::class.java, TankerEnvironmentSerializerDeserializer())
                    gsonBuilder.registerTypeAdapter(TankerSdkEnvironment.Debug::class.java, TankerEnvironmentSerializerDeserializer())
                    gsonBuilder.registerTypeAdapter(TankerSdkEnvironment.Testing::class.java, TankerEnvironmentSerializerDeserializer())
                    gsonBuilder.registerTypeAdapter(TankerSdkEnvironment.RitTesting::class.java, TankerEnvironmentSerializerDeserializer())
                }
                .create()
        }

    }

    /**
     * T is not checked against classOfT, so a mismatch surfaces as a ClassCastException where the
     * caller uses the result.
     */
    fun <T> fromJson(json: String, classOfT: Type): T {
        return GSON.fromJson<T>(json, classOfT)
    }

    /**
     * Gson picks the adapter from the model's runtime class, so a Production instance is written
     * through the adapter registered for Production.
     */
    fun <T> toJson(model: T): String {
        return GSON.toJson(model)
    }
}
