/*
 * Gson adapter for enum types that reads a JSON string into a constant and writes a constant back
 * as its serialized name. At construction it indexes every constant by its SerializedName value
 * and alternates, by its toString, and by the constant itself, and it records the constant marked
 * DefaultEnumValue. Reading tries those indexes in order and falls back to the default, which lets
 * unknown server values map to a known constant.
 */
package com.yandex.plus.home.common.network.adapter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field
import java.security.AccessController
import com.yandex.plus.core.analytics.logging.LogTag
import payfallback.PayFallbackProvider
import enumadapter.DeclaredFieldsAction
import com.yandex.plus.home.common.network.adapter.DefaultEnumValue

internal class EnumTypeAdapter<T : Enum<T>>(
        private val enumType: Class<in T>,
        private val fallback: FallbackProvider?
) : TypeAdapter<T>() {

    class Factory(val fallback: FallbackProvider? = null) : TypeAdapterFactory {
        override fun <tt : Any?> create(gson: Gson, typeToken: TypeToken<tt>): TypeAdapter<tt>? {
            val clazz = typeToken.rawType
            // Returns null for non-enum types and for Enum itself, so Gson tries other adapters.
            if (!Enum::class.java.isAssignableFrom(clazz) || clazz == Enum::class.java) {
                return null
            }
            // A constant with its own body is an anonymous subclass whose class is not an enum, so
            // its superclass is used as the real enum type.
            val c = (if (!clazz.isEnum) clazz.superclass else clazz) as Class<Nothing>
            return EnumTypeAdapter(c, fallback) as TypeAdapter<tt>
        }
    }

    interface FallbackProvider

    private val valuesByName: MutableMap<String, T> = mutableMapOf()
    private val valuesByString: MutableMap<String, T> = mutableMapOf()
    private val namesByValue: MutableMap<T, String> = mutableMapOf()
    private var defaultValue: T? = null

    init {
        try {
            // Each field returned by DeclaredFieldsAction is read with get(null), so these fields
            // must be static.
            val fieldsArray = AccessController.doPrivileged(DeclaredFieldsAction(this)) as Array<Field>
            for (field in fieldsArray) {
                @Suppress("UNCHECKED_CAST")
                val constant = field.get(null) as T
                var name: String = constant.name
                val enumName = constant.toString()
                val annotation = field.getAnnotation(SerializedName::class.java)
                // If several constants carry DefaultEnumValue, the last one processed becomes the
                // default.
                if (field.getAnnotation(DefaultEnumValue::class.java) != null) defaultValue = constant
                if (annotation != null) {
                    name = annotation.value
                    // Alternates are stored before the primary name, so if a key appears twice the
                    // later write wins.
                    for (alternate in annotation.alternate) {
                        valuesByName[alternate] = constant
                    }
                }
                valuesByName[name] = constant
                valuesByString[enumName] = constant
                namesByValue[constant] = name
            }
        } catch (e: IllegalAccessException) {
            // IllegalAccessException becomes an AssertionError, so a failure here stops adapter
            // creation.
            throw AssertionError(e)
        }
    }

    override fun read(input: JsonReader): T? {
        // A JSON null is consumed and read as a null constant.
        return if (input.peek() == JsonToken.NULL) {
            input.nextNull()
            null
        } else {
            val fromName = input.nextString()
            // Example: for BLUE annotated SerializedName("blue"), the input "blue" is found here;
            // "BLUE" is then found through toString; an unknown "teal" becomes defaultValue, or
            // null if there is none.
            var result = valuesByName[fromName]
            if (valuesByName[fromName] == null) {
                result = valuesByString[fromName]
                if (valuesByString[fromName] == null) {
                    result = defaultValue
                    // The fallback must be a PayFallbackProvider, because the cast fails for any
                    // other FallbackProvider.
                    if (fallback != null) {
                        (fallback as PayFallbackProvider).component.dependencies.logger.w(LogTag.BUY_PLUS,
                            "Unexpected value of enum (" + enumType.simpleName +
                                    "): $fromName, fallback to default - ${result?.name}")
                    }
                }
            }
            result
        }
    }

    override fun write(out: JsonWriter, value: T?) {
        // A constant missing from namesByValue, like a null value, is written as JSON null.
        out.value(if (value == null) null else namesByValue[value])
    }
}
