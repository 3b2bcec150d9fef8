package com.yandex.xplat.common

import org.json.JSONObject

/** A JSON value of the cross-platform core, as a backend answered it. */
open class JsonItem(val value: Any?) {
    /** This value as a map; fails when it is no JSON object. */
    fun castAsMap(): MapJsonItem =
        this as? MapJsonItem ?: (value as? JSONObject)?.let(::MapJsonItem) ?: throw YSError("JSON item is not a map: $value", null)
}

/** A JSON object. */
class MapJsonItem(val json: JSONObject) : JsonItem(json) {
    fun getString(key: String): String = tryGetString(key) ?: throw YSError("JSON map has no string \"$key\"", null)

    fun tryGetString(key: String): String? = json.opt(key) as? String
}

/** A decoded value, or the error that kept it from being decoded. */
class Result<T>(private val value: T?, private val error: YSError?) {
    fun isError(): Boolean = error != null

    fun getError(): YSError = error!!

    @Suppress("UNCHECKED_CAST")
    fun getValue(): T = if (error != null) throw error else value as T
}

/** Decodes [item] with [decoder]; what the decoder throws becomes the result's error. */
fun <T> decodeJson(item: JsonItem, decoder: (JsonItem) -> T): Result<T> =
    try {
        Result(decoder(item), null)
    } catch (e: Exception) {
        Result(null, e.asYSError())
    }
