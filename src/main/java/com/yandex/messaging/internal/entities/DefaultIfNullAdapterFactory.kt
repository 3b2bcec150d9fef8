package com.yandex.messaging.internal.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Adapter factory for types annotated with [DefaultIfNull]: null values are dropped from the JSON object
 * before it is handed to the next adapter, so the type's defaults apply.
 */
class DefaultIfNullAdapterFactory : JsonAdapter.Factory {
    override fun create(
        type: Type,
        annotations: Set<Annotation>,
        moshi: Moshi
    ): JsonAdapter<*>? {
        val rawType = Types.getRawType(type)
        // Returning null lets Moshi try the next factory for unannotated types.
        if (!rawType.isAnnotationPresent(DefaultIfNull::class.java)) {
            return null
        }
        val adapter: JsonAdapter<Any> = moshi.nextAdapter<Any>(this, type, annotations)
        return object : JsonAdapter<Any?>() {
            override fun fromJson(reader: JsonReader): Any? {
                @Suppress("UNCHECKED_CAST")
                val baseMap = reader.readJsonValue() as Map<String, Any?>
                // Only top-level nulls are removed; nulls inside nested objects or arrays stay.
                val filteredMap = baseMap.filterValues { it != null }
                return adapter.fromJsonValue(filteredMap)
            }

            override fun toJson(writer: JsonWriter, value: Any?) {
                // Output is not filtered; null properties are written as the next adapter writes
                // them.
                adapter.toJson(writer, value)
            }
        }
    }
}
