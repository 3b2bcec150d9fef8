/*
 * Describes one setting read from JSON: an optional id and metrics name, an enabled flag
 * defaulting to false, and a local flag defaulting to true.
 */
package com.yandex.plus.home.settings.dto

import ah.a_2

import com.yandex.plus.home.network.annotations.KotlinGsonModel

import jsonmodel.JsonName

@KotlinGsonModel
internal open class SettingDto(
    @a_2("setting_id")
    val id: String? = null,

    @a_2("metrica_name")
    val metricaName: String? = null,

    @JsonName("enabled")
    val isEnabled: Boolean = false,

    @JsonName("is_local")
    val isLocal: Boolean = true,
)
