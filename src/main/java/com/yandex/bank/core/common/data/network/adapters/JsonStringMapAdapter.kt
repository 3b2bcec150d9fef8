/*
 * Moshi adapter that reads a JSON object into a flat map of string values and writes such a map
 * back as an object of strings. Nested objects and arrays are kept as their raw JSON text, so
 * writing the map back emits them as quoted strings, not as nested JSON.
 */
package com.yandex.bank.core.common.data.network.adapters

import com.yandex.bank.core.utils.Logger
import cn.JsonStringMap
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.io.EOFException

internal object JsonStringMapAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): JsonStringMap {
        val entriesMap = mutableMapOf<String, String>()
        try {
            reader.beginObject()
            while (reader.hasNext()) {
                val key = reader.nextName()
                // Numbers are taken as their text, e.g. 42 becomes "42", and booleans become
                // "true" or "false". A null or any other token is skipped, so its key is left out
                // of the map.
                when (reader.peek()) {
                    JsonReader.Token.STRING, JsonReader.Token.NUMBER -> {
                        entriesMap[key] = reader.nextString()
                    }
                    JsonReader.Token.BOOLEAN -> {
                        entriesMap[key] = reader.nextBoolean().toString()
                    }
                    JsonReader.Token.BEGIN_OBJECT, JsonReader.Token.BEGIN_ARRAY -> {
                        // nextSource consumes the whole nested value and keeps its raw JSON text
                        // as the entry.
                        entriesMap[key] = reader.nextSource().readUtf8()
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } catch (e: EOFException) {
            Logger.error("Exception during fromJson() in JsonStringMap", e)
        }
        // Entries read before a truncated input are kept
        return JsonStringMap(entriesMap)
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: JsonStringMap) {
        writer.beginObject()
        value.map.entries.forEach {
            writer.name(it.key).value(it.value)
        }
        writer.endObject()
    }
}
