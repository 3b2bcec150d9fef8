/*
 * Describes a full-screen communication in which only the title is required, while subtitle,
 * bullets, background and buttons may be absent. The JSON key buttons is mapped to the buttonGroup
 * property.
 */
package com.yandex.bank.core.stories.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FullScreenDto(
    @Json(name = "title") val title: CommunicationFullScreenText,
    @Json(name = "subtitle") val subtitle: CommunicationFullScreenText?,
    @Json(name = "bullets") val bullets: List<CommunicationFullScreenBullet>?,
    @Json(name = "background") val background: Background?,
    @Json(name = "buttons") val buttonGroup: CommunicationFullScreenButtonGroup?,
)
