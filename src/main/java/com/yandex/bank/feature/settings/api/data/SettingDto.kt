package com.yandex.bank.feature.settings.api.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A settings row as the server sends it: its key, texts and what it holds or opens. */
@JsonClass(generateAdapter = true)
internal data class SettingDto(
    @Json(name = "setting_id") val key: String,
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "enabled") val enabled: Boolean = true,
    @Json(name = "value") val value: SettingPropertyDto
)
