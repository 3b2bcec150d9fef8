package com.yandex.xplat.common

import org.json.JSONObject

/** Named values: an analytics event's parameters, a request's headers, query or form, or data to serialize. */
class ParamsMap {
    val values = LinkedHashMap<String, Any?>()

    fun putString(key: String, value: String) = apply { values[key] = value }

    fun putOptionalString(key: String, value: String?) = apply { values[key] = value }

    fun putBoolean(key: String, value: Boolean) = apply { values[key] = value }

    override fun toString() = values.toString()
}

/** Writes named values as a JSON object. */
class JsonSerializer {
    fun serialize(map: ParamsMap): Result<String> = Result(JSONObject(map.values as Map<*, *>).toString(), null)
}
