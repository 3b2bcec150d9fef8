/*
 * Builds the SDK's Moshi. It writes BigDecimal as decimal strings, adds three adapters from core
 * and rconfig, and falls back to Kotlin reflection for @JsonClass(generateAdapter = true) classes
 * whose generated adapter class cannot be found.
 */
package com.yandex.bank.sdk.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.yandex.bank.core.common.data.network.adapters.RawJsonStringJsonAdapter
import com.yandex.bank.sdk.rconfig.adapters.CommonPollingJsonAdapter
import com.yandex.bank.sdk.rconfig.adapters.ShimmersConfigJsonAdapter
import java.math.BigDecimal

/**
 * The SDK's Moshi: classes marked @JsonClass(generateAdapter = true) use their generated adapter
 * where the project has one and Kotlin reflection where it has none; amounts are decimal strings.
 */
internal object SdkMoshi {

    private val reflective = KotlinJsonAdapterFactory()

    /**
     * Returning null passes the type on to Moshi's later and built-in factories, which load the
     * generated adapter when one exists.
     */
    private val withoutGeneratedAdapter = JsonAdapter.Factory { type, annotations, moshi ->
        val rawType = com.squareup.moshi.Types.getRawType(type)
        val jsonClass = rawType.getAnnotation(JsonClass::class.java)
        if (jsonClass == null || !jsonClass.generateAdapter || hasGeneratedAdapter(rawType)) null
        else reflective.create(type, annotations, moshi)
    }

    private fun hasGeneratedAdapter(rawType: Class<*>): Boolean = try {
        // Follows the codegen naming, where nested classes are joined by '_': Outer$Inner becomes
        // Outer_InnerJsonAdapter. Passing false skips initialising the class.
        Class.forName(rawType.name.replace('$', '_') + "JsonAdapter", false, rawType.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    private object BigDecimalAdapter {
        @FromJson
        fun fromJson(value: String): BigDecimal = BigDecimal(value)

        /**
         * toPlainString never writes an exponent, so 1E+3 is written as 1000.
         */
        @ToJson
        fun toJson(value: BigDecimal): String = value.toPlainString()
    }

    /**
     * withoutGeneratedAdapter is added last of the custom adapters, so any of the others wins for
     * a type it covers.
     */
    fun create(): Moshi = Moshi.Builder()
        .add(BigDecimalAdapter)
        .add(RawJsonStringJsonAdapter)
        .add(CommonPollingJsonAdapter)
        .add(ShimmersConfigJsonAdapter)
        .add(withoutGeneratedAdapter)
        .build()
}
