/*
 * Moshi adapter for @RawJsonString strings: on read, any JSON value is serialized back to text
 * through the given Any adapter; on write, the string is emitted as raw JSON rather than as a
 * quoted string.
 */
package com.yandex.bank.core.common.data.network.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.buffer
import okio.source

/**
 * Преобразует значение json-объекта в cтроку
 */
internal object RawJsonStringJsonAdapter {
    @FromJson
    @RawJsonString
    fun fromJson(reader: JsonReader, adapter: JsonAdapter<Any>): String {
        val value = reader.readJsonValue()!!
        return adapter.toJson(value)
    }

    @ToJson
    fun toJson(writer: JsonWriter, @RawJsonString string: String) {
        writer.value(string.byteInputStream().source().buffer())
    }
}
