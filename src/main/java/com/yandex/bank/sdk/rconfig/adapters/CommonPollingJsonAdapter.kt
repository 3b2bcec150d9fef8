/*
 * Converts a polling config between a flat JSON object of integer values and PollingConfigsImpl.
 * Reading collects each name whose value is an integer number or a numeric string into a map for
 * the constructor. Writing reflects over the class's Json-annotated fields.
 */
package com.yandex.bank.sdk.rconfig.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.yandex.bank.sdk.rconfig.configs.PollingConfigsImpl

internal object CommonPollingJsonAdapter : JsonAdapter<PollingConfigsImpl>() {

    @FromJson
    override fun fromJson(reader: JsonReader): PollingConfigsImpl {
        // If a name appears twice, the later value overwrites the earlier one.
        val map: MutableMap<String, Int> = mutableMapOf()

        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()

            when (reader.peek()) {
                // Numeric strings are accepted, so "30" becomes 30, while a string like "fast" is
                // dropped without error.
                JsonReader.Token.STRING -> reader.nextString().toIntOrNull()?.let { map[name] = it }
                // nextInt fails on numbers that are not whole ints, such as 1.5.
                JsonReader.Token.NUMBER -> map[name] = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return PollingConfigsImpl(map)
    }

    @ToJson
    override fun toJson(writer: JsonWriter, impl: PollingConfigsImpl?) {
        writer.beginObject()

        // A null config still produces an empty object, {}.
        impl?.let {
            PollingConfigsImpl::class.java.declaredFields
                .filter { it.getAnnotation(Json::class.java) != null }
                .forEach { field ->
                    field.isAccessible = true
                    writer.name(field.getAnnotation(Json::class.java).name)
                    writer.value(field.getInt(it))
                    // Accessibility is switched back off after each field is read.
                    field.isAccessible = false
                }
        }

        writer.endObject()
    }
}
