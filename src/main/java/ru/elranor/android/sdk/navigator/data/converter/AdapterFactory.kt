/*
 * Lets Gson use EnumTypeAdapter for every enum type, including constants with bodies. Returning
 * null for other types, and for Enum itself, leaves those to Gson's other factories.
 */
package ru.elranor.android.sdk.navigator.data.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

internal class AdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType as Class<T>
        return if (!Enum::class.java.isAssignableFrom(rawType) || rawType == Enum::class.java) null
        else EnumTypeAdapter(type)
    }
}
