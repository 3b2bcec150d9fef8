/*
 * Makes Gson read and write enums that implement GsonEnumValueProvider by their getGsonValue()
 * string instead of their constant name. For any other type the factory returns null, so Gson
 * moves on to its other adapters.
 */
package com.yandex.plus.home.network.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class EnumAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val clazz = type.rawType
        // Class.interfaces lists only the interfaces the enum itself declares, so one that gets
        // GsonEnumValueProvider through another interface is not matched.
        return if (clazz.isEnum && clazz.interfaces.contains(GsonEnumValueProvider::class.java)) {
            val enumValues = clazz.enumConstants as Array<GsonEnumValueProvider>
            object : TypeAdapter<GsonEnumValueProvider?>() {
                override fun read(reader: JsonReader): GsonEnumValueProvider? {
                    return if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull()
                        null
                    } else {
                        val value = reader.nextString()
                        // The first constant whose value equals the string wins; an unknown string
                        // such as "other" gives null instead of an error.
                        enumValues.find { it.getGsonValue() == value }
                    }
                }

                override fun write(writer: JsonWriter, value: GsonEnumValueProvider?) {
                    // A null value is written as JSON null.
                    writer.value(value?.getGsonValue())
                }
            } as TypeAdapter<T>
        } else {
            null
        }
    }
}
