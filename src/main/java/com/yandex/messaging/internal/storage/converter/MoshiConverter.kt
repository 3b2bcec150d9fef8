/*
 * Converts values of one class to and from JSON with a Moshi adapter built on first use, passing
 * null through as null in both directions.
 */
package com.yandex.messaging.internal.storage.converter

import com.squareup.moshi.Moshi

internal open class MoshiConverter<T>(private val moshi: Moshi, clazz: Class<T>) {

    private val adapter = lazy { moshi.adapter<T>(clazz) }

    fun toJson(data: T?): String? {
        return data?.let { adapter.value.toJson(it) }
    }

    fun fromJson(json: String?): T? {
        return if (json == null) null else adapter.value.fromJson(json)
    }
}
