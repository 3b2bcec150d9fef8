/*
 * Reads a price map and its lifetime from a JSON object. It gives null when the element is null,
 * is not an object, or lacks a prices object. The resulting map uses the product keys as they
 * appear in the JSON, and entries that fail the filter below are dropped silently.
 */
package ru.elranor.android.sdk.navigator.data.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

import ru.elranor.android.sdk.navigator.models.data.MapPrices

import json.asJsonObjectOrNull

internal class MapPricesDeserializer : JsonDeserializer<MapPrices> {
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): MapPrices? {
        if (json == null) return null
        val element = json.asJsonObjectOrNull ?: return null
        val pricesAsJson = element.getAsJsonObject("prices") ?: return null
        // Keeps only entries whose value is an object with primitive "price" and "priceStr", but stores
        // "priceStr". For example {"95":{"price":50.1,"priceStr":"50,10"}} gives "95" to "50,10".
        val result = pricesAsJson.entrySet()
            .filter { (_, element) ->
                element ?: return@filter false
                val jsonObj = element.asJsonObjectOrNull ?: return@filter false
                // The price field only has to exist and be a primitive; its value is never kept.
                val priceJson = jsonObj["price"] ?: return@filter false
                priceJson is JsonPrimitive && jsonObj["priceStr"] is JsonPrimitive
            }
            .associate { (productId, element) ->
                productId to (element.asJsonObject["priceStr"]!!.asString)
            }
        // The ttl field is read unconditionally, so a missing or non-numeric ttl throws rather
        // than giving null.
        val ttl = element["ttl"].asInt
        return MapPrices(result, ttl)
    }
}
