/*
 * Holds an auto-pull widget payload read from JSON: required title and description strings plus a
 * Themes set of WidgetThemeDto styling, each under a key of the same name.
 */
package com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.transfer.utils.domain.dto.WidgetThemeDto

@JsonClass(generateAdapter = true)
internal data class Me2MeDebitAutoPullWidgetDto(
    @Json(name = "title")
    val title: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "themes")
    val themes: Themes<WidgetThemeDto>,
)
