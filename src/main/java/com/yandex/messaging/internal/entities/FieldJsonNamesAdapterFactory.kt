package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type
import kotlin.Metadata

/**
 * Adapter factory for Kotlin entities whose JSON names are given on their fields
 * (`@field:Json(name = ...)`), which the reflective Kotlin adapter does not read: the object's
 * keys are renamed between property names and JSON names around the next adapter.
 */
class FieldJsonNamesAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val rawType = Types.getRawType(type)
        // An enum's constants carry their JSON names themselves, which its own adapter reads.
        if (annotations.isNotEmpty() || !rawType.isAnnotationPresent(Metadata::class.java) || rawType.isEnum) {
            return null
        }
        val toJsonName = rawType.declaredFields
            .mapNotNull { field -> field.getAnnotation(Json::class.java)?.let { field.name to it.name } }
            .filter { (property, json) -> property != json }
            .toMap()
        if (toJsonName.isEmpty()) {
            return null
        }
        val toProperty = toJsonName.entries.associate { (property, json) -> json to property }
        val adapter: JsonAdapter<Any> = moshi.nextAdapter(this, type, annotations)
        return object : JsonAdapter<Any?>() {
            override fun fromJson(reader: JsonReader): Any? {
                @Suppress("UNCHECKED_CAST")
                val map = reader.readJsonValue() as Map<String, Any?>? ?: return null
                return adapter.fromJsonValue(map.mapKeys { toProperty[it.key] ?: it.key })
            }

            override fun toJson(writer: JsonWriter, value: Any?) {
                @Suppress("UNCHECKED_CAST")
                val map = adapter.toJsonValue(value) as Map<String, Any?>?
                writer.jsonValue(map?.mapKeys { toJsonName[it.key] ?: it.key })
            }
        }
    }

    companion object {
        /** The Moshi that the messenger's entities are read and written with. */
        @JvmStatic
        fun messengerMoshi(): Moshi = Moshi.Builder()
            .add(DefaultIfNullAdapterFactory())
            .add(
                PolymorphicJsonAdapterFactory.of(MessageData::class.java, "type")
                    .withSubtype(TextMessageData::class.java, "text")
                    .withSubtype(FileMessageData::class.java, "file")
                    .withSubtype(ImageMessageData::class.java, "image")
                    .withDefaultValue(MessageData())
            )
            .add(FieldJsonNamesAdapterFactory())
            .add(KotlinJsonAdapterFactory())
            .build()
    }
}
