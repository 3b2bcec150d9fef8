/*
 * Maps a shimmers config to and from a JSON object of integer values. Parsing gathers integer-like
 * entries into a name-to-int map that builds ShimmersConfigImpl. Serialising walks the class's
 * declared fields that carry a Json annotation and writes each field's int value under that
 * annotation's name.
 */
package com.yandex.bank.sdk.rconfig.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.yandex.bank.sdk.rconfig.configs.ShimmersConfigImpl

internal object ShimmersConfigJsonAdapter : JsonAdapter<ShimmersConfigImpl>() {

    @FromJson
    override fun fromJson(reader: JsonReader): ShimmersConfigImpl {
        // A repeated name keeps only its last value.
        val map: MutableMap<String, Int> = mutableMapOf()

        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()

            when (reader.peek()) {
                // A string value counts only if it parses as an int, for example "120" gives 120
                // and "1.5" is skipped.
                JsonReader.Token.STRING -> reader.nextString().toIntOrNull()?.let { map[name] = it }
                // A fractional number makes nextInt throw instead of being skipped.
                JsonReader.Token.NUMBER -> map[name] = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return ShimmersConfigImpl(map)
    }

    @ToJson
    override fun toJson(writer: JsonWriter, impl: ShimmersConfigImpl?) {
        writer.beginObject()

        // For null input, the output is just {}.
        impl?.let {
            ShimmersConfigImpl::class.java.declaredFields
                .filter { it.getAnnotation(Json::class.java) != null }
                .forEach { field ->
                    field.isAccessible = true
                    writer.name(field.getAnnotation(Json::class.java).name)
                    writer.value(field.getInt(it))
                    // Access is restored after each field's value is written.
                    field.isAccessible = false
                }
        }

        writer.endObject()
    }
}
