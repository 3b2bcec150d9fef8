/*
 * Turns a raw JSON element into a setting DTO by picking a concrete class from the object's "type"
 * field and letting Gson fill it in. Only JSON objects are handled, and any other element yields
 * null.
 */
package com.yandex.plus.home.network.adapter

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.settings.dto.SettingDto
import settingdto.BooleanSettingDto
import settingdto.UnknownSettingDto

internal class SettingAdapterFactory : InterceptingTypeAdapterFactory() {
    val adapterClasses = mutableMapOf<String, Class<out SettingDto>>().apply {
        put("boolean", BooleanSettingDto::class.java)
    }

    override fun create(gson: Gson, json: JsonElement): SettingDto? {
        if (json !is JsonObject) return null
        // A missing type becomes "none", which the map as built here does not contain, so the
        // setting falls back to UnknownSettingDto with its id.
        val type = json.get("type")?.asString ?: "none"
        val settingId = json.get("setting_id")?.asString

        val adapterClass = adapterClasses[type]
        return if (adapterClass == null) {
            UnknownSettingDto(settingId)
        } else {
            try {
                gson.fromJson(json, adapterClass)
            } catch (ex: Exception) {
                PlusSdkLogger.debug(PlusLogTag.SDK, "failed to parse object $json")
                UnknownSettingDto(settingId)
            }
        }
    }
}
