package com.yandex.bank.core.transfer.utils.domain.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes

/** A limit widget the server shows whatever the amount: its text, picture, link and look in each theme. */
@JsonClass(generateAdapter = true)
data class UnconditionalLimitWidgetDto(
    @Json(name = "description") val description: String,
    @Json(name = "image") val image: Themes<String>?,
    @Json(name = "action") val action: String?,
    @Json(name = "widget_type") val widgetType: String?,
    @Json(name = "themes") val themes: Themes<WidgetThemeDto>
)

@JsonClass(generateAdapter = true)
data class WidgetThemeDto(
    @Json(name = "image_url") val imageUrl: String?,
    @Json(name = "background_color") val color: String?,
    @Json(name = "text_color") val altColor: String?
)
