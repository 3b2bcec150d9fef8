/*
 * Builds lookup tables once per enum type, then reads and writes its constants through them.
 * Reading maps a string to a constant while ignoring case. A JSON null or an unknown name falls
 * back to the constant marked EnumFallback, or to null when no constant is marked. Writing emits
 * the SerializedName value when there is one, otherwise the constant name.
 */
package ru.elranor.android.sdk.navigator.data.converter

import com.google.gson.TypeAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback

import java.util.HashMap
import java.util.TreeMap

/**
 * This adapter is different from default adapter: it supports fallback value and case insensitivity
 */
internal class EnumTypeAdapter<T>(type: TypeToken<T>) : TypeAdapter<T>() {

    /**
     * Holds plain names, SerializedName values and alternates together, all case-insensitive, so
     * "gold", "GOLD" and "Gold" find the same constant. A later key that differs only in case
     * overwrites an earlier one.
     */
    private val constantsByName: TreeMap<String, Enum<*>> = TreeMap(String.CASE_INSENSITIVE_ORDER)
    private val nameByConstant: HashMap<Enum<*>, String> = HashMap()
    private var fallbackConstant: Enum<*>? = null

    init {
        val rawType: Class<out T> = type.rawType as Class<T>
        // A constant with its own body has an anonymous subclass as its class, and that class is
        // not itself an enum. In that case the declaring enum is taken from its superclass.
        val baseType: Class<out T> = (
                if (rawType.isEnum) rawType
                else rawType.superclass
                    ?: rawType
                ) as Class<T>
        try {
            for (constant in baseType.enumConstants!!.map { it as Enum<*> }) {
                val name: String = constant.name
                val annotation: SerializedName? = baseType.getField(name).getAnnotation(SerializedName::class.java)
                val hasFallback = !baseType.getField(name).annotations.none { it is EnumFallback }
                constantsByName[name] = constant
                var realName: String = name
                if (annotation != null) {
                    realName = annotation.value ?: name
                }
                nameByConstant[constant] = realName
                if (annotation != null) {
                    constantsByName[annotation.value] = constant
                    for (alternate in annotation.alternate) {
                        constantsByName[alternate] = constant
                    }
                }
                // If several constants carry EnumFallback, the last one in declaration order wins.
                if (hasFallback) {
                    fallbackConstant = constant
                }
            }
        } catch (e: NoSuchFieldException) {
            throw AssertionError("Missing field in ${baseType.name}", e)
        }
    }

    override fun read(reader: JsonReader): T? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return fallbackConstant as T?
        }
        val result: Enum<*>? = constantsByName[reader.nextString()]
        return (result ?: this.fallbackConstant) as T?
    }

    override fun write(out: JsonWriter, value: T?) {
        out.value(if ((value == null)) null else nameByConstant[value as Enum<*>])
    }

}
