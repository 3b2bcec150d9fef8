/*
 * Moshi JSON model of one setting's property, with a property type plus an optional boolean value
 * and action string, and each field bound to a snake_case JSON key.
 */
package com.yandex.bank.feature.settings.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SettingPropertyDto(
    @Json(name = "type") val type: Type,
    @Json(name = "boolean_value") val booleanValue: Boolean?,
    @Json(name = "action") val action: String?
) {

    /**
     * Includes UNKNOWN and NONE, while the domain SettingsItemEntity.Type has no UNKNOWN.
     */
    enum class Type {

        SWITCH,

        GOTO,

        EDIT,

        SOON,

        UNKNOWN,

        NONE
    }

}
