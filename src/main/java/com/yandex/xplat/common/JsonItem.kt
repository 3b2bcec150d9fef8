package com.yandex.xplat.common

import org.json.JSONObject

/** A JSON value of the cross-platform core, as a backend answered it. */
open class JsonItem(val value: Any?) {
    /** This value as a map; fails when it is no JSON object. */
    fun castAsMap(): MapJsonItem =
        tryCastAsMap() ?: throw YSError("JSON item is not a map: $value", null)

    fun asMap(): MapJsonItem = castAsMap()

    fun tryCastAsMap(): MapJsonItem? = this as? MapJsonItem ?: (value as? JSONObject)?.let(::MapJsonItem)

    /** This value's items, when it is a JSON array. */
    fun asList(): List<JsonItem>? = (value as? org.json.JSONArray)?.let { array -> (0 until array.length()).map { JsonItem(array.get(it)) } }
}

/** A JSON object. */
class MapJsonItem(val json: JSONObject) : JsonItem(json) {
    fun getString(key: String): String = tryGetString(key) ?: throw YSError("JSON map has no string \"$key\"", null)

    fun tryGetString(key: String): String? = json.opt(key) as? String

    fun getInt(key: String): Int = tryGetInt(key) ?: throw YSError("JSON map has no number \"$key\"", null)

    fun tryGetInt(key: String): Int? = (json.opt(key) as? Number)?.toInt()

    fun tryGet(key: String): JsonItem? = json.opt(key)?.let(::JsonItem)

    fun get(key: String): JsonItem = tryGet(key) ?: throw YSError("JSON map has no \"$key\"", null)
}

/** A decoded value, or the error that kept it from being decoded. */
class Result<T>(private val value: T?, private val error: YSError?) {
    fun isError(): Boolean = error != null

    fun getError(): YSError = error!!

    @Suppress("UNCHECKED_CAST")
    fun getValue(): T = if (error != null) throw error else value as T

    fun tryGetValue(): T? = value
}

/** Decodes [item] with [decoder]; what the decoder throws becomes the result's error. */
fun <T> decodeJson(item: JsonItem, decoder: (JsonItem) -> T): Result<T> =
    try {
        Result(decoder(item), null)
    } catch (e: Exception) {
        Result(null, e.asYSError())
    }
