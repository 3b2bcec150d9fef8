/*
 * Groups settings with an optional version string; a missing settings list defaults to empty
 * rather than null.
 */
package com.yandex.plus.home.settings.dto

import ah.a_2

import com.yandex.plus.home.network.annotations.KotlinGsonModel

import jsonmodel.JsonName

@KotlinGsonModel
internal data class SettingsDto(
    @JsonName("settings")
    val settings: List<SettingDto> = emptyList(),

    @a_2("version")
    val version: String? = null,
)
