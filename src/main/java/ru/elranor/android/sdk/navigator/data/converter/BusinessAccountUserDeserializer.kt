/*
 * Turns a JSON object into a BusinessAccount.User, and gives null for a null element or a
 * non-object. The id is read without a check, so it must be present and readable as a string. The
 * name becomes null when it is missing or JSON null. Limits come from an optional limit object:
 * {"id":"7","limit":{"day":500}} gives dayLimit 500.0 and monthLimit null.
 */
package ru.elranor.android.sdk.navigator.data.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import ru.elranor.android.sdk.navigator.models.data.BusinessAccount

import json.asJsonObjectOrNull

internal class BusinessAccountUserDeserializer : JsonDeserializer<Any> {
    override fun deserialize(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): Any? {
        if (json == null) return null

        if (json is JsonObject) {
            val id = json["id"].asString
            val name = json["name"]?.takeUnless { it.isJsonNull }?.asString
            val limit = json["limit"]?.asJsonObjectOrNull
            var dailyLimit: Double? = null
            var monthlyLimit: Double? = null
            if (limit != null) {
                dailyLimit = limit["day"]?.asDouble
                monthlyLimit = limit["month"]?.asDouble
            }
            return BusinessAccount.User(
                id = id,
                name = name,
                dayLimit = dailyLimit,
                monthLimit = monthlyLimit
            )
        } else {
            return null
        }
    }

}
